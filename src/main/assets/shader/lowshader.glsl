// The plainer fallback that Ripple uses when shader.glsl does not compile: low precision throughout.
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
precision lowp float;
#endif
uniform sampler2D background;
varying vec2 tex;

void main() {
	gl_FragColor = texture2D(background, tex);
}
#endif
