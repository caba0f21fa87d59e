/*
 * Draws each wallpaper frame: Ripple renders the water mesh over the chosen background, then a
 * sprite batch under a 480 by 800 camera adds a particle effect that follows a drag and slowly
 * drifting glitter sprites. create loads the sixteen bundled backgrounds, the glitter image and
 * the particle effect, builds the Ripple, then applies preferences. Preferences turn glitter and
 * the particle effect on or off and pick the background the ripple shader samples: a bundled
 * texture by index, or crop.jpg from external storage when gallery mode has a stored path.
 */
package com.dordario.roselivewallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class RippleEffect implements ApplicationListener {

	 SpriteBatch batcher;
	 Texture[] texture;
	 Ripple ripple;
	 Texture bg;
	 TextureAtlas.AtlasRegion part;
	 private ParticleEmitter emit;
	 private ParticleEffect effect;
	 OrthographicCamera orthoCAm;
	 Vector3 position=new Vector3();
	 private Array<ParticleEmitter> emitter;
	 private int index;
	 float timer;
	 ArrayList<Particls> particls;
	 boolean isGlitter, isParticle;
	 boolean isTouched;
	 int BgIndex;
	 SharedPreferences SP;
	 MyWallpaperService myWallpaperService;

	 public RippleEffect(MyWallpaperService myWallpaperService) {
		this.myWallpaperService = myWallpaperService;
	}
	 
	public void create() {
		particls = new ArrayList<Particls>();
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/effect.p"), Gdx.files.internal("data"));	
		// Keeps the full emitter list aside and leaves only the first emitter in the effect, so
		// only that one is drawn.
		emitter=new Array<ParticleEmitter>(effect.getEmitters());
		effect.getEmitters().clear();
		effect.getEmitters().add(emitter.get(0));
		batcher = new SpriteBatch();
		// The world spans 0..480 by 0..800, the bounds Particls start in and update culls at.
		orthoCAm = new OrthographicCamera(480, 800);
		orthoCAm.position.set(orthoCAm.viewportWidth / 2, orthoCAm.viewportHeight / 2, 0);
		orthoCAm.update();
		texture = new Texture[16];
		for (int i = 0; i < texture.length; i++) {
			texture[i] = new Texture(Gdx.files.internal("data/bg"+i+".png"));
			texture[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		Texture p = new Texture(Gdx.files.internal("data/particle2.png"));
		p.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		part=new TextureAtlas.AtlasRegion(p, 0, 0, p.getWidth(), p.getHeight());
		bg = texture[0];
		ripple = new Ripple(this);
		SP=PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.context);
		setting();
	}
	
	public void drawParticle() {	
		emit=emitter.get(index);
		index = (index+1)%emitter.size;	
		emit=effect.getEmitters().first();
	}
	
	private void setting() {
		Log.e("ccccccccc", SP.getString("image", "null"));
		if (SP.getBoolean("enableG", true)) {
			isGlitter=true;
		}else {
			isGlitter=false;
		}
		if (SP.getBoolean("enableP", true)) {
			isParticle=true;
		}else {
			isParticle=false;
		}
		// A gallery background is the only one not among the bundled textures; release it before
		// the background is chosen again.
		if (!Arrays.asList(texture).contains(bg)) {
			bg.dispose();
		}
		// bgColor must hold an integer string from 0 to 15, or this throws.
		bg = texture[Integer.parseInt(SP.getString("bgColor", "0"))];
		Log.e("ccccccccc1", SP.getBoolean("gallery", false)+"");
		Log.e("ccccccccc2", SP.getString("image", "null"));
		if(SP.getBoolean("gallery", false)){
			String path=	SP.getString("image", null);
			if(path==null){
				bg = texture[Integer.parseInt(SP.getString("bgColor", "0"))];
				Log.e("gallery get", "not");
				Log.e("gallery get", "not"+bg);
			}else{
			  if(new File(path).exists()){
				  Log.e("gallery","save");
			  }
			
			// Only whether a path is stored matters; the texture always loads from crop.jpg in
			// external storage.
			bg =new Texture(Gdx.files.external("crop.jpg"));
			}
		}

		// With readAgain false, the XML defaults are written only if they were never applied
		// before; the reads above pass their own fallbacks.
		PreferenceManager.setDefaultValues(MyWallpaperService.context,
				R.xml.setting_screen, false);
	}

	public void dispose() {
		batcher.dispose();
		for (Texture t : texture) {
			t.dispose();
		}
		 texture=null;
		 bg.dispose();
		part.getTexture().dispose();
		effect.dispose();
		ripple.dispose();
		emitter.clear();
		particls.clear();
	}

	public void pause() {

	}

	public void render() {
		ripple.render();
		batcher.setProjectionMatrix(orthoCAm.combined);
		batcher.begin();
		{

			if (isParticle) {
				// ripple.touch holds the last screen point passed to touchFunc, including random
				// drops; unproject turns it into batch world coordinates.
				orthoCAm.unproject(position.set(ripple.touch));
				drawParticle();
				if(ripple.isDraw){
					effect.setPosition(position.x, position.y+1.2f);
				}else{
					// Park the effect off screen while not dragging
					effect.setPosition(-110, -100);
				}
				effect.draw(batcher, Gdx.graphics.getDeltaTime());
			}

			if (isGlitter) {
				update();

				Iterator<Particls> it = particls.iterator();
				while (it.hasNext()) {
					Particls p = it.next();
					p.update();
					batcher.draw(part, p.pos.x, p.pos.y, part.getRegionWidth() / 2, part.getRegionHeight() / 2,
							part.getRegionWidth(), part.getRegionHeight(), p.scle, p.scle, p.angle);
				}
			}

		}


		batcher.end();

	}

	/**
	 * Adds one glitter particle per second and removes any that leave y 0..800 or pass x 480; i--
	 * keeps the loop on the element that slid into the removed slot. At 60 frames a second, a
	 * particle with ranFact 0.5 moves 30 units a second, so one starting at x 0 lasts 16 s.
	 */
	private void update() {
		timer += Gdx.graphics.getDeltaTime();
		if (timer > 1) {
			timer = 0;
			particls.add(new Particls());
		}
		
		for (int i = 0; i < particls.size(); i++) {
			Particls p = particls.get(i);
			if (p.pos.y > 800 || p.pos.y < 0 || p.pos.x > 480) {
				particls.remove(i--);
			}

		}
	}

	public void resize(int width, int height) {
 
	}

	/**
	 * Rereads preferences, so settings changed while hidden take effect on return.
	 */
	public void resume() {
		setting();
	}

}
