import java.nio.file.Files;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/**
 * Drives a sketch through setup(), draw() and keyPressed() without the window: size() makes an
 * offscreen JAVA2D canvas in place of the P3D one, and a key press is followed by a few frames.
 */
class Play {

	static final int[] arrows = { PApplet.UP, PApplet.DOWN, PApplet.LEFT, PApplet.RIGHT };

	/** A sketch set up, then on an empty level (its own level1() reset), its sketch folder a new temporary one. */
	static LD23_04 sketch() throws Exception {
		LD23_04 s = new LD23_04() {
			public void size(int w, int h, String renderer) {
				width = w;
				height = h;
				g = new PGraphicsJava2D();
				g.setParent(this);
				g.setSize(w, h);
				g.beginDraw();
			}
		};
		s.sketchPath = Files.createTempDirectory("sketch").toString();
		s.setup();
		s.level1();
		return s;
	}

	/** A sketch on level n, loaded as keyPressed() loads it. */
	static LD23_04 level(int n) throws Exception {
		LD23_04 s = sketch();
		s.level = n;
		s.load_level(n);
		return s;
	}

	static void press(LD23_04 s, int key_code) {
		s.key = PApplet.CODED;
		s.keyCode = key_code;
		s.keyPressed();
		for (int i = 0; i < 4; i++) {
			s.draw();
		}
	}

	static void type(LD23_04 s, char c) {
		s.key = c;
		s.keyCode = 0;
		s.keyPressed();
		s.draw();
	}

	/** Arrow keys written as U, D, L, R, each with an optional count: "U L9 D". */
	static void play(LD23_04 s, String keys) {
		for (String t : keys.split(" ")) {
			int n = t.length() > 1 ? Integer.parseInt(t.substring(1)) : 1;
			for (int i = 0; i < n; i++) {
				press(s, arrows["UDLR".indexOf(t.charAt(0))]);
			}
		}
	}
}
