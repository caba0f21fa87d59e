/*
 * Glitter sprite state: a random start in x 0..100, y 0..800; each update drifts it right by
 * ranFact, with ranNo adding half a unit down, up or nothing, and spins it 3 degrees.
 */
package com.dordario.roselivewallpaper;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Particls {
	Vector2 pos;
	float ranFact;
	float angle;

	float scle;

	boolean isScale;
	int ranNo;

	public Particls() {
		angle = MathUtils.random(360);
		pos = new Vector2(MathUtils.random(0, 100), MathUtils.random(0, 800));
		ranFact = MathUtils.random(0, 1.0f);
		ranNo = MathUtils.random(0, 2);
		scle = MathUtils.random(1);

	}

	public void update() {
		switch (ranNo) {
		case 0:
			pos.x += ranFact;
			break;
		case 1:
			pos.x += ranFact;
			pos.y -= .5f;
			break;
		case 2:
			pos.x += ranFact;
			pos.y += .5f;
			break;

		default:
			break;
		}
		setscale();
		angle += 3;
	}
	
	/**
	 * Pulses scle between 0 and 1 by 0.01 a frame, reversing at each end.
	 */
	private void setscale() {
		
		if (isScale) {
			if (scle<1) {
				scle += 0.01f;
			}
			if (scle>=1) {
				isScale=false;
			}
		}else {
			if (scle>0) {
				scle -= 0.01f;
			}
			if (scle<=0) {
				isScale=true;
			}
		}
		
	}
}
