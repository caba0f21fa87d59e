/*
 * Simulates a water height field on a 101 by 101 grid and draws it as a mesh whose texture
 * coordinates are shifted by the height slopes, so RippleEffect's background appears refracted.
 * Touches and an idle random drop become grid points via a pick ray onto the z = 0 plane, then
 * push down a disc of heights. render advances the wave in fixed 0.045 s steps by swapping curr
 * and last, then blends the two into intp for the vertices.
 */
package com.dordario.roselivewallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class Ripple implements InputProcessor {
	static final short WORLD_WIDTH = 100;
	static final short WORLD_HGT = 100;
	
	Vector3 touch = new Vector3();
	/**
	 * Divisor for the four-neighbour sum in updateWater; every assignment sets it to 2.
	 */
	public int n=2;
	/**
	 * The z = 0 plane the mesh lies in; touches are projected onto it.
	 */
	Plane plane = new Plane(new Vector3(0, 0, 0), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	Vector3 point = new Vector3();
	float[][] last;
	float[][] curr;
	float[][] intp;
	float timer;
	Vector3 touchPoint;
	static final float inverse_Width = 1f /WORLD_WIDTH;
	static final float  inverse_Height = 1f / WORLD_HGT;
	static final float damping_factor = 0.9f;
	
	float[] vertices;
	Mesh mesh;
	public static boolean init = false;
	public static int radii = 2;
	
	static public PerspectiveCamera camera = null;
	RippleEffect rippleEffect;
	ShaderProgram program;
	public boolean isDraw;
	Sound sound;
	static final float time_is_ticking = 0.045f;
	public float x_offset = 0.0f;
	
	/**
	 * Depth of a touch at its centre, and also the clamp: touched heights stay within -10..10.
	 */
	static public float displacement_factor =-10f;
	public Ripple(RippleEffect rippleEffect) {
		create();
		this.rippleEffect=rippleEffect;
	}
	
	private void create() {
		// From z 50 with a 90 degree vertical field of view, the camera sees 100 units tall, the
		// grid's height, centred on it.
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(50, 50, 50);
		camera.near = .1f;
		camera.far = 1000;
		Gdx.input.setInputProcessor(this);
		last = new float[WORLD_WIDTH+1][WORLD_HGT+1];
		curr = new float[WORLD_WIDTH+1][WORLD_HGT+1];
		intp = new float[WORLD_WIDTH+1][WORLD_HGT+1];
		
		vertices = new float[(WORLD_WIDTH + 1) * (WORLD_HGT + 1) * 5];

		// Two triangles for each grid cell
		if (mesh==null) {
			mesh = new Mesh(false, (WORLD_WIDTH+1) * (WORLD_HGT+1),
				WORLD_WIDTH * 3 * 2 * WORLD_HGT , new VertexAttribute(Usage.Position,
						3, "v_pos"), new VertexAttribute(Usage.TextureCoordinates, 2, "v_tex"));
			createIndices();
			updateVertices(curr);
			loadShader();
		}
		
		touchPoint=new Vector3();
		Gdx.input.setInputProcessor(this);

	}

	private void loadShader() {
		FileHandle file=Gdx.files.internal("shader/shader.glsl");
		// One source serves both stages, prefixed with VERTEX or FRAGMENT to pick the stage; if
		// that fails to compile, lowshader is used instead.
		program = new ShaderProgram("#define VERTEX \n"+file.readString(), "#define FRAGMENT \n"+file.readString());
		if (program.isCompiled()) {
			System.out.println("compiled Successfully");
		}else {
			file=Gdx.files.internal("shader/lowshader.glsl");
			program = new ShaderProgram("#define VERTEX \n"+file.readString(), "#define FRAGMENT \n"+file.readString());
			System.out.println(program.getLog());
		}
	}

	public void render() {
		// The touch handlers zero timer, so a random drop of radius 3 to 5 appears only after 3 s
		// without a touch.
		timer+=Gdx.graphics.getDeltaTime();
		if (timer>3) {
			timer=0;
			n=2;
			radii = MathUtils.random(3, 5);
			touchFunc( MathUtils.random(0,Gdx.graphics.getWidth()) ,MathUtils.random(0,Gdx.graphics.getHeight()) );
		}
		
		GL20 gl=Gdx.graphics.getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		camera.update();

		interpolateWater(Gdx.graphics.getDeltaTime());
		processTouch();
		stateTime+=Gdx.graphics.getDeltaTime();
		// Runs whole 0.045 s steps, and each swap leaves the newest heights in last. E.g.
		// stateTime 0.06 runs one step and leaves 0.015, so alpha below is about 0.33.
		while (stateTime>time_is_ticking) {
			updateWater();
			float[][] temp=curr;
			curr=last;
			last=temp;
			stateTime-=time_is_ticking;
		}
		
		disturbWater(stateTime / time_is_ticking);
		updateVertices(intp);

		gl.glEnable(GL20.GL_TEXTURE_2D);
		program.begin();
		rippleEffect.bg.bind();
		program.setUniformMatrix("combined", camera.combined);
		mesh.render(program, GL20.GL_TRIANGLES);
		program.end();
	}

	void ripple() {

	}
	public void processTouch(){

	}
	
	void touchFunc(int x,int y){
		touch.set(x,y,0);
		// The hit point is in grid units, so its x and y index the height arrays.
		Ray r = camera.getPickRay(touch.x, touch.y);
		Intersector.intersectRayPlane(r, plane, point);
		touchSurface(point);
	}

	private void createIndices() {
		short[] indices = new short[WORLD_WIDTH * 3 * 2 * WORLD_HGT];
		int index = 0;
		for (int y = 0; y < WORLD_HGT; y++) {
			int vertexIndex = y * (WORLD_WIDTH + 1);
			for (int x = 0; x < WORLD_WIDTH; x++) {
				// Rows hold 101 vertices, so +101 is the vertex above; cell (0,0) gives triangles
				// 0,1,101 and 1,102,101.
				indices[index++] = (short) vertexIndex;
				indices[index++] = (short) (vertexIndex + 1);
				indices[index++] = (short) (vertexIndex + (WORLD_WIDTH + 1));

				indices[index++] = (short) (vertexIndex + 1);
				indices[index++] = (short) (vertexIndex + (WORLD_HGT + 1) + 1);
				indices[index++] = (short) (vertexIndex + (WORLD_HGT + 1));

				vertexIndex++;
			}
		}
		mesh.setIndices(indices);
	}

	
	/**
	 * Positions stay fixed on the grid; only the texture coordinates move, shifted by the height
	 * difference of opposite neighbours. E.g. at x 50 with height 2 on the left and 0 on the
	 * right, u becomes (50 + 2) / 100 = 0.52; v is flipped with 1 minus.
	 */
	private void updateVertices(float[][] curr) {
		int index = 0;

		for (int y = 0; y <= WORLD_WIDTH; y++) {

			for (int x = 0; x <= WORLD_HGT; x++) {
				float offsetX = 0;
				float offsetY = 0;
				// Only interior points get a refraction offset
				if (x > 0 && x < WORLD_WIDTH && y > 0 && y < WORLD_HGT) {
					offsetX = (curr[x - 1][y] - curr[x + 1][y]);
					offsetY = (curr[x][y - 1] - curr[x][y + 1]);
				}

				vertices[index++] = x;
				vertices[index++] = y;
				vertices[index++] = 0;
				vertices[index++] = (x + offsetX) * inverse_Width;
				vertices[index++] = 1 - (y + offsetY) * inverse_Height;
			}
		}
		mesh.setVertices(vertices);
	}
	
	
	/**
	 * On entry curr holds heights from two steps back and is overwritten in place: new = neighbour
	 * sum / n minus old, then times 0.9. Border points are not recomputed but are still damped, so
	 * they decay toward 0.
	 */
	private void updateWater() {
		for (int y = 0; y < WORLD_WIDTH + 1; y++) {
			for (int x = 0; x < WORLD_HGT + 1; x++) {
				if (x > 0 && x < WORLD_WIDTH && y > 0 && y < WORLD_HGT) {
					curr[x][y] = (last[x - 1][y] + last[x + 1][y] + last[x][y + 1] + last[x][y - 1]) / n - curr[x][y];
				}
				curr[x][y] *= damping_factor;
				
			}
			

		}

	}
	
	/**
	 * alpha is the fraction of a step since the last one, and it weights last, the newest heights.
	 * Row and column 100 of intp are never written and stay 0.
	 */
	private void disturbWater(float alpha) {
		for (int y = 0; y < WORLD_WIDTH; y++) {
			for (int x = 0; x <WORLD_HGT; x++) {
				intp[x][y] = last[x][y] * alpha + ( 1.0f -alpha) * curr[x][y];
			}
		}
	}
	
	
	/**
	 * Pushes a square of cells down by a cosine bump, with the square clamped to the grid and its
	 * upper bounds exclusive: the full -10 at the centre, 0 at distance radii and beyond. E.g.
	 * with radii 2, a cell at distance 1 gets -10 * cos(pi/4), about -7.07.
	 */
	private void touchSurface(Vector3 point) {
		int minY = Math.max(0, (int) point.y - radii);
		int maxY = Math.min(WORLD_HGT, (int) point.y + radii);
		int minX = Math.max(0, (int) point.x - radii);
		int maxX = Math.min(WORLD_WIDTH, (int) point.x + radii);
		for (int y = minY; y < maxY; y++) {
			for (int x = minX; x < maxX; x++) {
				float newPos = curr[x][y] + displacement_factor * Math.max(0, (float) Math.cos(Math.PI / 2.0 * Math.sqrt(point.dst2(x, y, 0)) / radii) );
				if (newPos < displacement_factor){
					newPos = displacement_factor;
				}else if(newPos > -displacement_factor){
					newPos = -displacement_factor;
				}
				curr[x][y] = newPos;
			}
		}
	}
	
	private void interpolateWater(float dt) {
		for (int y = 0; y < WORLD_WIDTH; y++) {
			for (int x = 0; x < WORLD_HGT; x++) {
				intp[x][y] = last[x][y] * dt + (1f - dt) * curr[x][y];
			}
		}
		
	}

	public void dispose() {
		mesh.dispose();
		program.dispose();
	}

	float stateTime;
	public void pause() {
		
	}

	public void resize(int width, int hgt) {
		Gdx.gl20.glViewport(0, 0, width, hgt);
	}

	public void resume() {
		
	}

	int getRandom(int min, int max){
		int range = (max-min) +1;
		return (int) (min + Math.random() * range);
	}
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Each touch zeros timer to hold off the random drop and clears isDraw, so the particle
		// effect is parked off screen; returning false leaves the event unhandled.
		n=2;
		touchFunc(x, y);
		timer=0;
		isDraw=false;
		return false;
	}
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		isDraw=false;
		return false;
	}
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Dragging uses a fixed radius of 2 and sets isDraw, so RippleEffect draws the particle
		// effect at the touch.
		n=2;
		touchFunc(x, y);
		radii=2;
		timer=0;
		isDraw=true;
		
		return false;
	}
	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
