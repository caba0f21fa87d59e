/*
 * Simulates water heights on a 101x101 grid and draws them as a flat mesh over the background
 * texture. The height slopes shift each vertex's texture coordinates, which makes the background
 * ripple. render advances the simulation in fixed 0.045-second ticks, swapping the curr and last
 * buffers after each tick. It then blends the two buffers into intp and rebuilds the vertices from
 * it. Touches, drags and a random drop every 3 seconds disturb the surface. RippleEffect reads
 * touch and isDraw to place its particle effect.
 */
package com.dordario.rose;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

public class Ripple implements InputProcessor
{
	public static PerspectiveCamera camera = null;
	/**
	 * Divisor of the neighbour sum in updateWater; with 2 the step is the usual two-buffer wave
	 * rule.
	 */
	public int n = 2;
	public static boolean init = false;
	static final short WORLD_WIDTH = 100;
	static final short WORLD_HGT = 100;
	static final float inverse_Width = 0.01f, inverse_Height = 0.01f;
	/**
	 * Radius of a disturbance in grid cells.
	 */
	public static int radii = 2;
	static final float time_is_ticking = 0.045f;				//to set ripple speed
	static final float damping_factor = 0.9f;					//to set ripple damping
	public static float displacement_factor = -10f;			//to set ripple height
	/**
	 * intp holds the blended heights used for drawing; curr and last are the two simulation
	 * buffers swapped each tick.
	 */
	float[][] intp, last, curr;
	/**
	 * The z=0 plane, which contains the grid; screen touches are projected onto it.
	 */
	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	Vector3 point = new Vector3(), touch = new Vector3();
	Mesh mesh;
	Vector3 touchPoint;
	public float x_offset = 0f;
	RippleEffect rippleEffect;
	ShaderProgram program;
	float[] vertices;
	float stateTime;
	Sound sound;
	public boolean isDraw;
	float timer;

	public Ripple(RippleEffect rippleEffect) {
		create();
		this.rippleEffect=rippleEffect;
	}

	private void create()
	{

		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// With a 90° vertical field of view and a distance of 50, the view spans y from 0 to 100,
		// framing the grid height.
		camera.position.set(50, 50, 50);
		camera.near = 0.1f;
		camera.far = 1000;
		Gdx.input.setInputProcessor(this);
		last = new float[WORLD_WIDTH + 1][WORLD_HGT + 1];
		curr = new float[WORLD_WIDTH + 1][WORLD_HGT + 1];
		intp = new float[WORLD_WIDTH + 1][WORLD_HGT + 1];
		// Five floats per vertex: x, y, z, then u and v.
		vertices = new float[(WORLD_WIDTH + 1) * (WORLD_HGT + 1) * 5];
		if (mesh == null)
		{
			// 101*101 = 10201 vertices and 6*100*100 = 60000 indices; the highest index, 10200,
			// fits in a short.
			mesh = new Mesh(false, (WORLD_WIDTH + 1) * (WORLD_HGT + 1), 6 * WORLD_WIDTH * WORLD_HGT, 
					new VertexAttribute(VertexAttributes.Usage.Position, 3, "v_pos"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "v_tex"));
			createIndices();
			updateVertices(curr);
			loadShader();
		}
		touchPoint = new Vector3();
		Gdx.input.setInputProcessor(this);
	}

	private void loadShader() {
		FileHandle fr=Gdx.files.internal("shader/shader.glsl");
		// One file holds both stages; the prepended define selects the vertex or fragment part. If
		// compiling fails, the simpler lowshader file is loaded instead.
		program=new ShaderProgram("#define VERTEX \n"+fr.readString(),"#define FRAGMENT \n"+fr.readString());
		if(program.isCompiled()){
			System.out.println("compiled Successfully");
		}else{
			fr=Gdx.files.internal("shader/lowshader.glsl");
			program=new ShaderProgram("#define VERTEX \n"+fr.readString(),"#define FRAGMENT \n"+fr.readString());
			System.out.println(program.getLog());
		}
	}

	public void render()
	{
	
		timer+=Gdx.graphics.getDeltaTime();
		// After 3 seconds without touches, a drop of radius 3–5 falls at a random screen point.
		if(timer>3){
			timer=0;
			n = 2;
			radii =MathUtils.random(3,5);
			touchFunc(MathUtils.random(0,Gdx.graphics.getWidth()),MathUtils.random(0,Gdx.graphics.getHeight()));
		}
		GL20 gl = Gdx.graphics.getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		camera.update();

		interpolateWater(Gdx.graphics.getDeltaTime());
		processTouch();

		stateTime += Gdx.graphics.getDeltaTime();
		// Fixed-step loop: for example, stateTime 0.1 runs two ticks and leaves 0.01 for the
		// blend.
		while (stateTime > time_is_ticking)
		{
			updateWater();
			// After updateWater, curr holds the newest state. The swap makes it last, and the
			// older buffer becomes curr for the next tick to overwrite.
			float[][] tmp = curr;
			curr = last;
			last = tmp;
			stateTime -= time_is_ticking;
		}
		// Rewrites intp from the leftover fraction of a tick, so this blend is what the mesh
		// shows.
		disturbWater(stateTime / time_is_ticking);
		updateVertices(intp);
	
		gl.glEnable(GL20.GL_TEXTURE_2D);
		program.begin();
		// Ripple textures its mesh with RippleEffect's current background.
		rippleEffect.bg.bind();
		program.setUniformMatrix("combined", camera.combined);
		mesh.render(program, GL20.GL_TRIANGLES);
		program.end();
	}

	void ripple()
	{
	}
	public void processTouch() {}

	// Generates a ripple at the given screen coordinates
	void touchFunc(int x, int y)
	{
		touch.set(x, y, 0);
		// Turns screen pixels into grid coordinates by intersecting the pick ray with the z=0
		// plane.
		Intersector.intersectRayPlane(camera.getPickRay(touch.x, touch.y), plane, point);
		touchSurface(point);
	}

	private void createIndices()
	{
		short[] indices = new short[6 * WORLD_WIDTH * WORLD_HGT];
		int i = 0;
		for (int y = 0; y < WORLD_HGT; y++)
		{
			// Row stride is 101 vertices. Each cell becomes two triangles; cell (0,0) gives
			// 0,1,101 and 1,102,101.
			short inc = (short)(WORLD_HGT + 1);
			short ind = (short)(y * inc);
			for (int x = 0; x < WORLD_WIDTH; x++, ind++)
			{
				indices[i++] = ind; 			
				indices[i++] = (short) (ind + 1); 			
				indices[i++] = (short) (ind + WORLD_WIDTH + 1); 

				indices[i++] = (short) (ind + 1);
				indices[i++] = (short) (ind + WORLD_WIDTH + 2);
				indices[i++] = (short) (ind + WORLD_WIDTH + 1);
			}
		}
		mesh.setIndices(indices);
	}

	private void updateVertices(float[][] curr)
	{
		int idx = 0;

		for (int y = 0; y <= WORLD_HGT; y++)
		{
			for (int x = 0; x <= WORLD_WIDTH; x++)
			{
				float dx = 0, dy = 0;
				// Edge vertices get zero slope, since they lack a neighbour on one side.
				if (x > 0 && x < WORLD_WIDTH && y > 0 && y < WORLD_HGT)
				{
					dx = curr[x - 1][y] - curr[x + 1][y];
					dy = curr[x][y - 1] - curr[x][y + 1];
				}
				vertices[idx++] = x;
				vertices[idx++] = y;
				vertices[idx++] = 0;     
				// Slope shifts the texture lookup: at x=50 with dx=2, u becomes 0.52. v is flipped
				// so the image appears upright.
				vertices[idx++] = (x + dx) * inverse_Width;
				vertices[idx++] = 1.0f - (y + dy) * inverse_Height;
			}
		}
		mesh.setVertices(vertices);
	}

	private void updateWater()
	{
		for (int y = 0; y < WORLD_HGT + 1; y++)
		{
			for (int x = 0; x < WORLD_WIDTH + 1; x++)
			{
				// New height is the four-neighbour sum divided by n, minus the height from two
				// ticks back that curr still holds. Edge cells skip this step but are still
				// damped.
				if (x > 0 && x < WORLD_WIDTH && y > 0 && y < WORLD_HGT)
					curr[x][y]  = ((last[x - 1][y] + last[x + 1][y] + last[x][y + 1] + last[x][y - 1]) / n - curr[x][y]);
				// Multiplying by 0.9 every tick makes ripples fade out.
				curr[x][y] *= damping_factor;
			}
		}
	}

	private void disturbWater(float alpha)
	{
		for (int y = 0; y < WORLD_HGT; y++)
		{
			for (int x = 0; x < WORLD_WIDTH; x++)
			{
				// alpha 1 gives last (the newest tick), and 0 gives curr.
				intp[x][y] = last[x][y] * alpha + curr[x][y] * (1.0f - alpha);
			}
		}
	}

	private void touchSurface(Vector3 point)
	{
		// Covers a square of side 2*radii around the point, clipped to the grid.
		for (int y = Math.max(0, (int)point.y - radii); y < Math.min(WORLD_HGT, (int)point.y + radii); y++)
		{
			for (int x = Math.max(0, (int)point.x - radii); x < Math.min(WORLD_WIDTH, (int)point.x + radii); x++)
			{
				float dst = point.dst2(x, y, 0);

				float val = curr[x][y];
				// Cosine falloff: full displacement at the centre and zero at distance radii. With
				// radii 2 and distance 1, cos(π/4)≈0.71 gives about -7.07.
				val += displacement_factor * Math.max(0, (float) Math.cos(Math.PI / 2.0 * Math.sqrt(dst) / radii));
				// Clamps the height to [-10, 10]; this relies on displacement_factor being
				// negative.
				if (val < displacement_factor) 
				{
					val  = displacement_factor;
				} else if (val > - (displacement_factor))
				{
					val = (-displacement_factor);
				}
				curr[x][y] = val;
			}
		}
	}

	private void interpolateWater(float alpha)
	{
		for (int y = 0; y < WORLD_HGT; y++)
		{
			for (int x = 0; x < WORLD_WIDTH; x++)
			{
				intp[x][y] = (last[x][y] * alpha + curr[x][y] * (1.0f - alpha));
			}
		}
	}

	public void dispose()
	{
		mesh.dispose();
		program.dispose();
	}

	public void pause()
	{}

	public void resize(int w, int h)
	{
		Gdx.gl20.glViewport(0, 0, w, h);
	}

	public void resume()
	{}

	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Keeps the previous radius, and resetting timer delays the next random drop.
		n = 2;
		touchFunc(x, y);
		timer=0;
		isDraw=false;
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		n = 2;
		touchFunc(x ,y);
		// Set after the ripple is made, so a radius of 2 applies from the next touch.
		radii = 2;
		timer=0;
		// While this is true, RippleEffect draws its particle trail at the touch point.
		isDraw=true;
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		isDraw=false;
		return false;
	}
	int getRandom(int min, int max)
	{
		// Returns a whole number in [min, max] inclusive; (3,5) gives 3, 4 or 5.
		return (int) (min + Math.random() * (max - min + 1)); 
	}
}
