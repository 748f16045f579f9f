/*
 * Checks that load_level builds crates, walls and enemies from a level file, that a fixed arrow
 * sequence wins each of levels 1 to 5, that a key moves on only once transition reaches 30, and
 * what r and s do. Each sketch comes from Play, with its own new temporary sketch folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static processing.core.PApplet.LEFT;
import static processing.core.PApplet.UP;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The level files, the flow from level to level, and R and S. */
public class LevelsTest {

	@Test
	public void load_level_builds_what_the_file_says() throws Exception {
		LD23_04 s = Play.sketch();
		// Tab-separated lines give a name, then pixel x and y; the enemy line adds two more pairs.
		Files.write(new File(s.sketchPath, "level3").toPath(),
				Arrays.asList("crate\t16\t24", "wall\t40\t48", "enemy\t64\t72\t7\t8\t9\t10"));
		s.level = 3;
		s.load_level(3);
		assertEquals(3, s.crt.size());
		LD23_04.crate c = (LD23_04.crate) s.crt.get(0);
		assertEquals(16, c.x);
		assertEquals(24, c.y);
		LD23_04.wall w = (LD23_04.wall) s.w.get(0);
		assertEquals(40, w.x);
		assertEquals(48, w.y);
		LD23_04.enemy en = (LD23_04.enemy) s.e.get(0);
		assertEquals(64, en.x);
		assertEquals(72, en.y);
		// The enemy's two crates follow the plain crate in crt, so crt holds three; its pairs are
		// tiles times 8, so 7 gives x 56 and 10 gives y 80.
		assertEquals(s.crt.get(1), en.ecrt[0]);
		assertEquals(56, en.ecrt[0].x);
		assertEquals(80, en.ecrt[1].y);
	}

	@Test
	public void each_level_is_won_from_its_start_by_its_keys() throws Exception {
		String[] keys = { "U L9 D L U6 D8 R12 U U L D6 L D R8",
				"R3 U2 R U D L U4 L U R6 D11 L13 U2 R D4 R D L6",
				"L8 U4 L U D R U2 R U L2 D13 R17 U2 L D2 L D R2",
				"R7 U5 L4 U L L D R7 D R U2 D11 L13 U2 R D3 R D L7",
				"R8 D5 L5 R U6 L4 L9 D L U6 R17 D4 L2 U R3 U R D10" };
		for (int n = 1; n <= 5; n++) {
			LD23_04 s = Play.level(n);
			Play.play(s, keys[n - 1]);
			assertTrue("level " + n, s.win);
			assertFalse("level " + n, s.lose);
		}
	}

	@Test
	public void any_key_after_the_message_has_faded_in_goes_on_to_the_next_level() throws Exception {
		LD23_04 s = Play.level(0);
		// At 29 the key is ignored and level stays 0; at 30 it loads level 1, clears win and
		// brings its two crates.
		s.transition = 29;
		Play.type(s, ' ');
		assertEquals(0, s.level);

		s.transition = 30;
		Play.type(s, ' ');
		assertEquals(1, s.level);
		assertFalse(s.win);
		assertEquals(2, s.crt.size());

		// After level 5 the count still goes on to 6.
		s.level = 5;
		s.win = true;
		s.transition = 30;
		Play.type(s, ' ');
		assertEquals(6, s.level);
		assertFalse(s.win);
	}

	@Test
	public void r_reloads_the_level_and_brings_the_dead_back_to_the_start() throws Exception {
		LD23_04 s = Play.level(1);
		Play.play(s, "U L");
		LD23_04.crate c = (LD23_04.crate) s.crt.get(0);
		assertEquals(64, c.x);
		Play.type(s, 'r');
		c = (LD23_04.crate) s.crt.get(0);
		assertEquals(72, c.x);
		assertEquals(80, s.p.x);

		// While lose is set, the arrow leaves the player at y 56; after r it moves him to 48.
		s.lose = true;
		Play.press(s, UP);
		assertEquals(56, s.p.y);
		Play.type(s, 'r');
		assertFalse(s.lose);
		Play.press(s, UP);
		assertEquals(48, s.p.y);
	}

	@Test
	public void s_saves_the_level_that_r_then_reloads() throws Exception {
		LD23_04 s = Play.level(5);
		Play.play(s, "U L");
		Play.type(s, 's');
		// This push comes after the save, so r puts the crate back at 64.
		Play.press(s, LEFT);
		Play.type(s, 'r');
		LD23_04.crate c = (LD23_04.crate) s.crt.get(0);
		assertEquals(64, c.x);
		assertEquals(80, s.p.x);
		List<String> saved = Files.readAllLines(new File(s.sketchPath, "level5").toPath());
		// The file is written in the format load_level reads.
		assertEquals(Arrays.asList("crate\t64\t48", "crate\t128\t32", "enemy\t120\t80\t13\t9\t17\t12"), saved);
	}
}
