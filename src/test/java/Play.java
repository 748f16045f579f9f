import java.nio.file.Files;

import processing.core.PApplet;

/**
 * Drives a sketch as draw() and keyPressed() do, without the window: a frame runs the objects'
 * step() in draw()'s order, and a key press is followed by a few frames.
 */
class Play {

	static final int[] arrows = { PApplet.UP, PApplet.DOWN, PApplet.LEFT, PApplet.RIGHT };

	/** A sketch on an empty level (the sketch's own level1() reset), its sketch folder a new temporary one. */
	static LD23_04 sketch() throws Exception {
		LD23_04 s = new LD23_04();
		s.sketchPath = Files.createTempDirectory("sketch").toString();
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

	static void frame(LD23_04 s) {
		for (int i = 0; i < s.crt.size(); i++) {
			((LD23_04.crate) s.crt.get(i)).step();
		}
		s.p.step();
		for (int i = 0; i < s.e.size(); i++) {
			((LD23_04.enemy) s.e.get(i)).step();
		}
		s.r.step();
		if ((s.win || s.lose) && s.transition < 50.0f) {
			s.transition += 0.2f - 0.1f / s.transition;
		}
		s.key_right_pressed = 0;
		s.key_up_pressed = 0;
		s.key_left_pressed = 0;
		s.key_down_pressed = 0;
	}

	static void press(LD23_04 s, int key_code) {
		s.key = PApplet.CODED;
		s.keyCode = key_code;
		s.keyPressed();
		for (int i = 0; i < 4; i++) {
			frame(s);
		}
	}

	static void type(LD23_04 s, char c) {
		s.key = c;
		s.keyCode = 0;
		s.keyPressed();
		frame(s);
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
