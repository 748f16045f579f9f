/*
 * Exercises single rules of play: each situation is set up by adding walls, crates and enemies to
 * the sketch's lists or by setting fields, then driven by arrow presses, each followed by four
 * frames, or by plain draw() calls. Positions are pixels in 8-pixel tiles on a 160 by 120 screen,
 * the player starting at (80, 56); room walls and the enemy's last four numbers are in tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static processing.core.PApplet.DOWN;
import static processing.core.PApplet.LEFT;
import static processing.core.PApplet.RIGHT;
import static processing.core.PApplet.UP;

import org.junit.Test;

import processing.core.PImage;

/** The rules of play, each situation built from the sketch's own classes. */
public class RulesTest {

	@Test
	public void arrow_moves_player_one_tile_walls_stop_it_and_the_edge_clamps_it() throws Exception {
		LD23_04 s = Play.sketch();
		Play.press(s, RIGHT);
		assertEquals(88, s.p.x);
		assertEquals(56, s.p.y);
		// Each arrow press counts one turn.
		assertEquals(1, s.turn);

		s.w.add(s.new wall(96, 56, 0));
		Play.press(s, RIGHT);
		assertEquals(88, s.p.x);

		// 152 is the last tile column and 0 the top row, so neither press moves him.
		s.p.x = 152;
		s.p.y = 0;
		Play.press(s, RIGHT);
		Play.press(s, UP);
		assertEquals(152, s.p.x);
		assertEquals(0, s.p.y);
	}

	@Test
	public void push_moves_a_crate_one_tile_unless_a_crate_a_wall_or_the_edge_blocks_it() throws Exception {
		LD23_04 s = Play.sketch();
		LD23_04.crate c = s.new crate(88, 56, 0, false, null);
		s.crt.add(c);
		Play.press(s, RIGHT);
		assertEquals(96, c.x);
		assertEquals(88, s.p.x);

		LD23_04.crate other = s.new crate(104, 56, 0, false, null);
		s.crt.add(other);
		Play.press(s, RIGHT);
		assertEquals(96, c.x);
		assertEquals(88, s.p.x);

		// other moves out of the way so that only the wall at 104 stands past the crate.
		other.y = 0;
		s.w.add(s.new wall(104, 56, 0));
		Play.press(s, RIGHT);
		assertEquals(96, c.x);
		assertEquals(88, s.p.x);

		// a crate on the top row, pushed up
		c.x = 88;
		c.y = 0;
		// The player stands below a crate on the top row; it cannot go up, so neither moves.
		s.p.y = 8;
		Play.press(s, UP);
		assertEquals(0, c.y);
		assertEquals(8, s.p.y);
	}

	@Test
	public void room_grows_past_the_player_shrinks_back_and_is_held_out_by_crates_once_inside() throws Exception {
		LD23_04 s = Play.sketch();
		Play.press(s, UP);
		Play.press(s, UP);
		// Two presses take the player from y 56 to 40, row 5; the north wall follows him while the
		// south wall stays at row 7.
		assertEquals(5, s.r.wall_n);
		assertEquals(7, s.r.wall_s);

		LD23_04.crate inside = s.new crate(72, 48, 0, false, null);
		LD23_04.crate outside = s.new crate(152, 112, 0, false, null);
		s.crt.add(inside);
		s.crt.add(outside);
		// Three more presses reach y 16, row 2; the crate at tile (9, 6) stays solid while the one
		// at (19, 14) turns ghost.
		Play.play(s, "U3");
		assertFalse(inside.ghost);
		assertTrue(outside.ghost);
		assertEquals(2, s.r.wall_n);
		assertEquals(7, s.r.wall_s);
		assertEquals(11, s.r.wall_e);
	}

	@Test
	public void enemy_steps_once_a_turn_toward_a_player_in_its_area_and_kills_on_his_tile() throws Exception {
		LD23_04 s = Play.sketch();
		LD23_04.enemy en = s.new enemy(80, 24, 0, 8, 2, 12, 5);
		s.e.add(en);
		// The enemy's crates are at tiles (8, 2) and (12, 5); it holds with the player at y 48,
		// row 6, and steps 8 each turn he is at 40, row 5, until it lands on him.
		Play.press(s, UP);
		assertEquals(24, en.y);

		Play.press(s, UP);
		assertEquals(32, en.y);
		Play.press(s, DOWN);
		assertEquals(32, en.y);
		assertFalse(s.lose);

		Play.press(s, UP);
		assertEquals(40, en.y);
		assertTrue(s.lose);
	}

	@Test
	public void enemy_goes_when_its_crates_are_pushed_past_each_other() throws Exception {
		LD23_04 s = Play.sketch();
		LD23_04.enemy en = s.new enemy(64, 24, 0, 8, 2, 9, 5);
		s.e.add(en);
		// The first L pushes the enemy's second crate from 72 to 64, level with its first, and the
		// enemy stays; the next push to 56 takes it past and removes the enemy.
		Play.play(s, "U2 L");
		assertEquals(1, s.e.size());
		Play.press(s, LEFT);
		assertEquals(56, en.ecrt[1].x);
		assertEquals(0, s.e.size());
	}

	@Test
	public void full_screen_room_with_crates_on_opposite_corners_wins_once_no_enemy_is_left() throws Exception {
		LD23_04 s = Play.sketch();
		s.e.add(s.new enemy(80, 24, 0, 8, 2, 12, 3));
		s.crt.add(s.new crate(152, 0, 0, false, null));
		s.crt.add(s.new crate(0, 112, 0, false, null));
		s.r.wall_n = 0;
		s.r.wall_w = 0;
		s.r.wall_s = 15;
		s.r.wall_e = 20;
		// After two frames the room spans 20 by 15 tiles, the whole screen, yet an enemy still
		// present holds off the win.
		s.draw();
		s.draw();
		assertEquals(20, s.r.room_width);
		assertEquals(15, s.r.room_height);
		assertFalse(s.win);

		s.e.clear();
		s.draw();
		assertTrue(s.win);
	}

	@Test
	public void art_that_setup_loads_has_the_size_its_tiles_read() throws Exception {
		LD23_04 s = Play.sketch();
		LD23_04.tileset[] sets = { s.placeholder, s.room_tiles, s.font1.charset };
		for (LD23_04.tileset t : sets) {
			// Rows round up: 10 tiles at 4 per row give (10 + 3) / 4 = 3 rows.
			int rows = (t.tile_number + t.tiles_per_row - 1) / t.tiles_per_row;
			assertEquals(t.tile_width * t.tiles_per_row, t.tileset_image.width);
			assertEquals(t.tile_height * rows, t.tileset_image.height);
		}
		for (PImage texture : new PImage[] { s.surface_texture, s.surface_texture2 }) {
			assertEquals(160 * 120, texture.pixels.length);
		}
	}
}
