// Water shader: the background sampled at the texture coordinates that Ripple bends around the
// waves. Ripple prepends "#define VERTEX" or "#define FRAGMENT" to pick the stage.
#ifdef VERTEX
attribute vec3 v_pos;
attribute vec2 v_tex;
uniform mat4 combined;
varying vec2 tex;

void main() {
	tex = v_tex;
	gl_Position = combined * vec4(v_pos, 1.0);
}
#endif

#ifdef FRAGMENT
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D background;
varying vec2 tex;

void main() {
	gl_FragColor = texture2D(background, tex);
}
#endif
