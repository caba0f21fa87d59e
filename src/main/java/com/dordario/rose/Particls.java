/*
 * Models one glitter particle that drifts right by a random 0–1 units per update, and either stays
 * level or moves 0.5 units down or up. It also spins 3 degrees per update, and its scale pulses by
 * 0.01 steps between 0 and 1.
 */
package com.dordario.rose;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Particls {

	Vector2 pos;
	float angle, ranFact, scle;
	int ranNo;
	boolean isScale;
	public Particls() {
		angle=MathUtils.random(360);
		pos=new Vector2(MathUtils.random(0,100),MathUtils.random(0,800));
		ranFact=MathUtils.random(0f,1f);
		ranNo=MathUtils.random(0,2);
		// The int overload returns a whole number, so the scale starts at exactly 0 or 1.
		scle=MathUtils.random(1);
	}

	public void update() {
		switch(ranNo){
		case 0:
			pos.x+=ranFact;
			break;
		case 1:
			pos.x+=ranFact;
			pos.y-=0.5f;
			break;
		case 2:
			pos.x+=ranFact;
			pos.y+=0.5f;
			break;

		}
		setscale();
		angle+=3;

	}
	/**
	 * Reverses direction at each bound, so scale ramps 0→1→0 over about 100 updates each way.
	 */
	private void setscale() {
		if(isScale){
			if(scle<1){
				scle+=0.01f;
			}
			if(scle>=1){
				isScale=false;
			}
		}
		else{
			if(scle>0){
				scle-=0.01f;
			}
			if(scle<=0){
				isScale=true;
			}
		}

	}
}
