/*
 * Serves as the wallpaper's libGDX listener. create loads eleven backgrounds, a particle effect
 * and a glitter sprite, builds the Ripple simulation and applies user settings from shared
 * preferences. Each frame Ripple first draws the rippled background. A SpriteBatch pass with a
 * 480x800 orthographic camera then draws the particle effect and the drifting glitter particles.
 * setting() runs again on every resume, so changed preferences apply when the wallpaper returns.
 */
package com.dordario.rose;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class RippleEffect implements ApplicationListener {

	Vector3 position=new Vector3();
	int BgIndex;
	boolean isTouched;
	private Array<ParticleEmitter> emitter;
	private ParticleEmitter emit;
	private int index;
	private ParticleEffect effect;
	Texture texture[];
	OrthographicCamera orthoCAm;
	SpriteBatch batcher;
	Ripple ripple;
	Texture bg;
	TextureAtlas.AtlasRegion part;
	ArrayList<Particls>particls;
	float timer;
	boolean isGlitter,isParticle;
	 SharedPreferences SP;
	 MyWallpaperService myWallpaperService;
	 public RippleEffect (MyWallpaperService myWallpaperService){
		this.myWallpaperService=myWallpaperService;
	}
	public void create () {
		
		particls=new ArrayList<Particls>();
		effect = new ParticleEffect(); 
		effect.load(Gdx.files.internal("data/effect.p"), Gdx.files.internal("data"));
		// Copies the loaded emitters and then keeps only the first one in the effect.
		emitter=new Array<ParticleEmitter> (effect.getEmitters());
		effect.getEmitters().clear();
		 effect.getEmitters().add(emitter.get(0));
		 batcher = new SpriteBatch();
		    orthoCAm =new OrthographicCamera(480,800);
			orthoCAm.position.set(orthoCAm.viewportWidth/2,orthoCAm.viewportHeight/2,0);
			orthoCAm.update();
			// Bundled backgrounds bg0 to bg10; the bgColor preference indexes them and must parse
			// to 0–10.
			texture=new Texture[11];
			for(int i=0;i<texture.length;i++){
				texture[i]=new Texture(Gdx.files.internal("data/bg"+i+".png"));
				texture[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			Texture p=new Texture(Gdx.files.internal("data/particle2.png"));
			p.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			part=new TextureAtlas.AtlasRegion(p,0,0, p.getWidth(), p.getHeight());
			bg=texture[0];
			// Created after bg is set, because Ripple binds bg while rendering.
			ripple=new Ripple(this);
			SP = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.context);

			setting();
	}
	public void drawParticle() {
		emit=emitter.get(index);
		// Cycles index through the copied emitters, wrapping at their count.
		index=(index+1)%emitter.size;
		emit=effect.getEmitters().first();
	}
	private void setting() {
		Log.e("ccccccccc", SP.getString("image", "null"));
		// Both effects are on when the key has never been saved.
		if(SP.getBoolean("enableG", true)){
			isGlitter=true;
		}
		else{
			isGlitter=false;
		}
		if(SP.getBoolean("enableP", true)){
			isParticle=true;
		}
		else{
			isParticle=false;
		}
		// A gallery background is the only one not among the bundled textures; release it before
		// the background is chosen again.
		if(!Arrays.asList(texture).contains(bg)){
			bg.dispose();
		}
		// The colour choice comes first, so it stays when the gallery is off or has no saved path.
		bg=texture[Integer.parseInt(SP.getString("bgColor", "0"))];
		Log.e("ccccccccc1", ""+SP.getBoolean("gallery", false));
		Log.e("ccccccccc2", SP.getString("image", "null"));
		if(SP.getBoolean("gallery", false)){
			String path=SP.getString("image", null);
			if (path==null) {
				bg=texture[Integer.parseInt(SP.getString("bgColor", "0"))];
				Log.e("gallery get", "not" );
				Log.e("gallery get", "not" +bg );
			}else{
			File f=new File(path);
			if(f.exists()){
				Log.e("gallery", "save");
			}
			// Any non-null path loads crop.jpg from external storage.
			bg=new Texture(Gdx.files.external("crop.jpg"));
			}
			
		}
		// With false, defaults are written only if they have never been applied.
		PreferenceManager.setDefaultValues(MyWallpaperService.context, R.xml.setting_screen, false);
	
	}
	public void dispose () {
		for(Texture t:texture){
			t.dispose();
		}
		batcher.dispose();texture=null;
		bg.dispose();
		part.getTexture().dispose();
		effect.dispose();
		ripple.dispose();
		emitter.clear();
		particls.clear();
		
	}

	@Override
	public void pause() {
	
		
	}

	public void render () {
		ripple.render();
		 batcher.setProjectionMatrix(orthoCAm.combined);
		 batcher.begin();
		 if(isParticle){
			 // touch holds the last ripple's screen coordinates, including random drops.
			 // Unprojecting maps them into the 480x800 batch space.
			 orthoCAm.unproject(position.set(ripple.touch));
			 drawParticle();
			 if(ripple.isDraw){
				 effect.setPosition(position.x,position.y+1.2f);
			 }else{
				 // Parks the effect off-screen when not dragging, so it keeps updating but is not
				 // seen.
				 effect.setPosition(-110, -100);
			 }
				effect.draw(batcher,Gdx.graphics.getDeltaTime());
		 }
		   if(isGlitter){
			   update();
			   for(Particls p:particls){
				   p.update();
					batcher.draw(part,p.pos.x, p.pos.y,part.getRegionWidth()/2, part.getRegionHeight()/2,part.getRegionWidth(), part.getRegionHeight(),p.scle,p.scle,p.angle);			   
			   }
		   }
		  
		   batcher.end();
			   
	}

	private void update() {
		   timer+=Gdx.graphics.getDeltaTime();
		   // Adds one glitter particle per second.
		   if(timer>1){
			   timer=0;
			   particls.add(new Particls());
		   }
		   for (int i = 0; i <particls.size(); i++) {
			   Particls p=particls.get(i);
			   // Drops particles that leave the 480x800 area. The i-- keeps the loop on the
			   // element that shifts into the removed slot.
			   if(p.pos.y>800||p.pos.y<0||p.pos.x>480)
				   particls.remove(i--);
			}
	}

	@Override
	public void resize(int width, int height) {
	
	}

	@Override
	public void resume() {
	
		setting();
		
	}
}
