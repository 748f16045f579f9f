/*
 * A Processing sketch for a grid puzzle: the player pushes crates on a 20 by 15 grid of 8-pixel
 * cells drawn into a 160 by 120 offscreen surface. A room follows the player, growing when the
 * player or a settled crate steps past its walls and shrinking back towards the player otherwise.
 * Each draw() frame steps and paints crates, walls, player, enemies and room in a fixed order,
 * then draw_surface blends that surface into the window through a random dither. Arrow keys set
 * one-frame move flags and advance turn, which gates enemy chasing. Levels are tab-separated text
 * files read by load_level and written by save_level, and every inner class shares the crt, w, e,
 * p and r fields.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class LD23_04 extends PApplet {

	PGraphics surface_image;
	/**
	 * World layer: every object is painted here in 8-pixel cells each frame, then copied pixel by
	 * pixel into surface_image by draw_surface.
	 */
	PGraphics surface;
	/**
	 * Pasted into surface_image at the start of each draw_surface while not lost, so it shows
	 * through wherever the dither skips copying a pixel.
	 */
	PImage surface_texture;
	PImage surface_texture2;
	/**
	 * Picks the output path in draw_surface: 0 stretches the image, 1 maps it onto a quad with
	 * corners shifted 16 pixels, 2 paints 4 by 4 pixel rectangles one source pixel at a time.
	 */
	int render_mode;

	tileset placeholder;
	tileset room_tiles;

	player p;
	the_room r;

	font font1;

	/**
	 * Every crate, including the two that each enemy adds in its constructor (enemy_crate true); w
	 * holds walls and e holds enemies.
	 */
	ArrayList crt;
	ArrayList w;
	ArrayList e;

	//for saving and loading levels
	PrintWriter output;
	BufferedReader reader;

	/**
	 * Held state of each arrow key, set in keyPressed and cleared in keyReleased.
	 */
	int key_right;
	int key_up;
	int key_left;
	int key_down;
	/**
	 * One-shot move flags: set by keyPressed and zeroed at the end of draw, so each key press
	 * moves the player at most one cell.
	 */
	int key_right_pressed;
	int key_up_pressed;
	int key_left_pressed;
	int key_down_pressed;
	/**
	 * Counts accepted arrow presses; an enemy chases only while its last_turn is below this, so it
	 * moves once per player move.
	 */
	int turn;
	int level;
	int editor_state;
	/**
	 * Starts at 1.0 and grows after a win or loss; it thins the dither in draw_surface, and
	 * keyPressed advances the level only once it reaches 30.
	 */
	float transition;
	boolean win;
	boolean lose;
	/**
	 * When set, draw_surface clears the world layer, so only text shows (the level 0 and level 6
	 * screens).
	 */
	boolean black;

	/**
	 * Builds the graphics layers before the tilesets and font, then loads level 0, which takes the
	 * text-screen branch of load_level.
	 */
	public void setup() {

		render_mode = 1;
		turn = 0;
		level = 0;
		editor_state = 0;
		transition = 1.0f;
		win = false;
		lose = false;
		black = true;

		size(640, 480, P3D);
		noSmooth();
		// Far above any real display rate, so frames run as fast as the machine allows.
		frameRate(999999);
		colorMode(HSB, 255);
		background(0);
		// 160 by 120 pixels hold exactly 20 columns by 15 rows of 8-pixel cells, the bounds the
		// movement code clamps to (0 to 152, 0 to 112).
		surface = createGraphics(160, 120, JAVA2D);
		surface_image = createGraphics(160, 120, JAVA2D);
		surface_texture = loadImage("test_texture.png");
		surface_texture2 = loadImage("test_texture2.png");

		// Draw calls use tile 0 for the player, 1 for floor, 2 for crates and 3 for enemies.
		placeholder = new tileset("placeholder_tileset.png", 8, 8, 4, 2);
		// Nine tiles: the_room uses 0 to 8 (minus 4) as corners and edges of its frame, and walls
		// use tile 4.
		room_tiles = new tileset("wall.png", 8, 8, 9, 9);

		// Characters map to tiles from code 33 ('!') upward, one 8-pixel glyph per character with
		// no extra spacing.
		font1 = new font("font.png", 8, 8, 94, 94, 0);

		load_level(0);

		initialize_keys();
	}

	/**
	 * Order matters: enemy floors go under crates, crates update ghost before the room reads it,
	 * the player is drawn before moving, enemies step after the player so chasing and the lose
	 * test see the new position, and the room is drawn last so its black mask covers everything
	 * outside.
	 */
	public void draw() {

		surface.beginDraw();
		surface.colorMode(HSB, 255);
		surface.fill(100, 64, 32);
		surface.noStroke();
		surface.rect(0, 0, 160, 120);

		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 20; j++) {
				placeholder.draw_color(j * 8, i * 8, 1, color(80, 128, 64));
			}
		}

		// Tints each enemy's area before crates and walls are drawn over it.
		for (int i = 0; i < e.size(); i++) {
			enemy en = (enemy) e.get(i);
			en.draw_floor();
		}

		for (int i = 0; i < crt.size(); i++) {
			crate c = (crate) crt.get(i);
			c.step();
			c.display();
		}

		for (int i = 0; i < w.size(); i++) {
			wall ww = (wall) w.get(i);
			ww.display();

		}

		// Displayed before step, so the move from this frame's key press appears one frame later.
		p.display();
		p.step();

		// Uses the player's updated cell, so stepping onto an enemy sets lose in the same frame.
		for (int i = 0; i < e.size(); i++) {
			enemy en = (enemy) e.get(i);
			en.step();
			en.display();
			// An enemy that removed itself in step() leaves the next one at this index.
			if (!e.contains(en)) {
				i--;
			}
		}

		r.step();
		r.display();

		if ((win || lose) && transition < 50.0f) {
			// Step is 0.1 at transition 1.0 and approaches 0.2 as it grows; from 1.0 it reaches 30
			// after about 155 frames and stops near 50.
			transition += 0.2f - 0.1f / transition;
		}

		surface.endDraw();

		draw_surface();

		// Cleared only after the player, enemies and room have all read them this frame.
		key_right_pressed = 0;
		key_up_pressed = 0;
		key_left_pressed = 0;
		key_down_pressed = 0;
	}

	/**
	 * Composites the world layer over a texture into surface_image with a random per-pixel dither,
	 * then draws surface_image to the window.
	 */
	public void draw_surface() {
		if (black) {
			surface.background(0);
		}
		
		// Written into the world layer after any black clear, so the credit text passes through
		// the dither like game pixels do.
		if (level == 6){
			font1.write2(16, 48, "GAME BY MOSSWREN");
		}
		surface.loadPixels();

		if (!lose) {
			// Texture goes down first, and win text is then written over it; both stay visible
			// only where the loop below does not copy a world pixel over them.
			surface_image.set(0, 0, surface_texture);
			if (level == 0) {
				if (win) {
					font1.write(16, 40, "HOWEVER SMALL");
				}
				if (win) {
					font1.write(4, 56, "YOUR WORLD MIGHT BE");
				}
			}

			if (level == 1) {
				if (win) {
					font1.write(16, 40, "THERE ARE WAYS");
				}
				if (win) {
					font1.write(24, 56, "TO EXTEND IT");
				}
			}

			if (level == 2) {
				if (win) {
					font1.write(16, 40, "HOW FAR CAN YOU");
				}
				if (win) {
					font1.write(16, 56, "PUSH BOUNDARIES");
				}
			}

			if (level == 3) {
				if (win) {
					font1.write(16, 40, "BEFORE SOMETHING");
				}
				if (win) {
					font1.write(24, 56, "HOLDS YOU BACK");
				}
			}

			if (level == 4) {
				if (win) {
					font1.write(16, 40, "CAN YOU WITHSTAND");
				}
				if (win) {
					font1.write(32, 56, "THE TERROR");
				}
			}

			if (level == 5) {
				if (win) {
					font1.write(24, 40, "OUTSIDE YOUR");
				}
				if (win) {
					font1.write(24, 56, "TINY WORLD?");
				}
			}
		}
		// Clears to black instead of using the texture, so uncopied pixels show the death message
		// on black.
		if (lose) {
			surface_image.background(0);
			font1.write(32, 40, "YOU ARE DEAD");
			font1.write(40, 56, "R TO RESET");
		}

		surface_image.loadPixels();

		// Even pixels are copied when floor(random(20 / transition)) is at least 1: about 95% at
		// transition 1, 50% at 10, never from 20 on. Odd pixels are always copied during play, and
		// after a win or loss with odds 1 - transition / 59, e.g. about 83% at 10.
		for (int i = 0; i < 160 * 120; i++) {

			if (floor(random(20 / transition)) > 0 && i % 2 == 0) {
				surface_image.pixels[i] = surface.pixels[i];
			}

			if (!win && !lose) {
				if (i % 2 != 0) {
					surface_image.pixels[i] = surface.pixels[i];
				}
			}
			else {
				if (floor(random(59 / transition)) > 0 && i % 2 != 0) {
					surface_image.pixels[i] = surface.pixels[i];
				}
			}
		}
		surface_image.updatePixels();

		// No background() is called per frame, so the partial alpha of 128 or 64 blends each frame
		// over the earlier ones and leaves trails.
		if (render_mode == 0) {
			tint(255, 128.0f);
			image(surface_image, 0, 0, width, height);
		}
		else if (render_mode == 1) {
			// The quad's corners are each moved 16 pixels, giving a skewed screen, while the
			// texture coordinates cover the full 160 by 120 image.
			beginShape();
			tint(255, 64.0f);
			texture(surface_image);
			vertex(16, 0, 0, 0);
			vertex(width, 16, 160, 0);
			vertex(width - 16, height, 160, 120);
			vertex(0, height - 16, 0, 120);
			endShape();
		}
		else if (render_mode == 2) {
			//render point by point
			for (int j = 0; j < 120; j++) {
				for (int i = 0; i < 160; i++) {
					fill(surface_image.get(i, j), 64.0f);
					noStroke();
					// Each source pixel becomes a 4 by 4 block, as 640 / 160 and 480 / 120 are
					// both 4.
					rect(i * (width / 160), j * (height / 120), width / 160, height / 120);
				}
			}
		}

	}

	/**
	 * Cuts a sheet image into equal tile images once, then stamps tiles into the world layer or
	 * any given graphics, optionally tinted.
	 */
	class tileset
	{
		PImage tileset_image;
		PImage tile[];
		int tile_width;
		int tile_height;
		int tile_number;
		int tiles_per_row;

		/**
		 * The image must be exactly w*t_p_r pixels wide. tile_row only steps once, at j ==
		 * tiles_per_row, so at most two rows of tiles are read.
		 */
		tileset(String image_name, int w, int h, int n, int t_p_r) {
			tileset_image = loadImage(image_name);
			tile_width = w;
			tile_height = h;
			tile_number = n;
			tiles_per_row = t_p_r;

			tileset_image.loadPixels();
			tile = new PImage[tile_number];
			int tile_row = 0;

			for (int j = 0; j < tile_number; j++) {
				if (j == tiles_per_row) {
					tile_row++;
				}

				tile[j] = createImage(tile_width, tile_height, ARGB);
				tile[j].loadPixels();

				for (int k = 0; k < tile_height; k++) {
					for (int l = 0; l < tile_width; l++) {

						// Example for placeholder (2 per row, 16 px wide): tile 3 has tile_row 1 and
						// column 1, so pixel (k,l) comes from index (8+k)*16 + 8 + l.
						tile[j].pixels[k * tile_width + l
								] = tileset_image.pixels[(tile_row * tile_height + k)
								* tile_width * tiles_per_row + (j - (tile_row * tiles_per_row)) * tile_width + l];
					}
				}
			}
		}

		/**
		 * Wraps each stamp in its own beginDraw/endDraw and matrix push/pop, so callers need not
		 * open the surface first.
		 */
		public void draw(int x, int y, int num) {
			surface.beginDraw();
			surface.pushMatrix();
			surface.translate(x, y);
			surface.image(tile[num], 0, 0);
			surface.popMatrix();
			surface.endDraw();
		}

		/**
		 * Resets tint to 255 afterwards so later images on the surface are not tinted.
		 */
		public void draw_color(int x, int y, int num, int draw_color) {
			surface.tint(draw_color);
			draw(x, y, num);
			surface.tint(255);
		}

		public void draw_on_surface(int x, int y, int num, int draw_color, PGraphics g) {
			g.tint(draw_color);
			g.beginDraw();
			g.pushMatrix();
			g.translate(x, y);
			g.image(tile[num], 0, 0);
			g.popMatrix();
			g.endDraw();
			g.tint(255);
		}

	}

	/**
	 * Draws text through a tileset of glyphs: each character's code minus offset picks the tile,
	 * and characters below '!' such as space draw nothing but still advance the x position.
	 */
	class font
	{
		tileset charset;
		int char_number;
		int spacing;
		int tile_width;
		int offset;

		font(String image_name, int ch_w, int ch_h, int ch_n, int c_p_r, int sp) {

			offset = 33;

			charset = new tileset(image_name, ch_w, ch_h, ch_n, c_p_r);
			char_number = ch_n;
			spacing = sp;
			tile_width = ch_w;
		}

		public void draw(int x, int y, int c) {

			charset.draw_on_surface(x, y, c, color(200), surface_image);
		}

		/**
		 * Example: "HI" at x 16 draws 'H' (72 - 33 = tile 39) at x 16 and 'I' (tile 40) at x 24,
		 * into surface_image.
		 */
		public void write(int x, int y, String s) {

			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) - offset < 95 && s.charAt(i) - offset >= 0) {
					draw(x + i * (tile_width + spacing), y, s.charAt(i) - offset);
				}
			}
		}

		/**
		 * Same as draw but stamps into the world layer, so the glyph goes through the dither with
		 * the game pixels.
		 */
		public void draw2(int x, int y, int c) {

			charset.draw_on_surface(x, y, c, color(200), surface);
		}

		public void write2(int x, int y, String s) {

			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) - offset < 95 && s.charAt(i) - offset >= 0) {
					draw2(x + i * (tile_width + spacing), y, s.charAt(i) - offset);
				}
			}
		}
	}

	/**
	 * Room edges in cell units: interior rows run wall_n to wall_s - 1 and columns wall_w to
	 * wall_e - 1. The start values give a 2 by 2 interior around the player's start cell (10, 7).
	 */
	class the_room
	{
		int wall_n;
		int wall_s;
		int wall_w;
		int wall_e;
		int room_height;
		int room_width;

		the_room() {

			room_height = 0;
			room_width = 0;

			wall_n = 6;
			wall_s = 8;
			wall_w = 9;
			wall_e = 11;
		}

		/**
		 * Blacks out the four bands outside the interior, then lays frame tiles one cell outside
		 * it, outlining each with draw_stroke.
		 */
		public void display() {

			surface.fill(0);
			surface.stroke(0);
			surface.noStroke();

			surface.rect(0, 0, 160, wall_n * 8 - 1);
			surface.rect(0, wall_s * 8, 160, 120);

			surface.rect(0, wall_n * 8 - 1, wall_w * 8 - 1, (wall_s - wall_n) * 8 + 1);
			surface.rect(wall_e * 8, wall_n * 8 - 1, 160, (wall_s - wall_n) * 8 + 1);

			int free_space_color = color(64, 128, 128);

			//Draw room corners
			room_tiles.draw_color((wall_w - 1) * 8, (wall_n - 1) * 8, 0, free_space_color);
			draw_stroke((wall_w - 1) * 8, (wall_n - 1) * 8);
			room_tiles.draw_color((wall_w + room_width) * 8, (wall_n - 1) * 8, 2, free_space_color);
			draw_stroke((wall_w + room_width) * 8, (wall_n - 1) * 8);
			room_tiles.draw_color((wall_w - 1) * 8, (wall_n + room_height) * 8, 6, free_space_color);
			draw_stroke((wall_w - 1) * 8, (wall_n + room_height) * 8);
			room_tiles.draw_color((wall_w + room_width) * 8, (wall_n + room_height) * 8, 8, free_space_color);
			draw_stroke((wall_w + room_width) * 8, (wall_n + room_height) * 8);

			//Draw walls
			for (int i = 0; i < room_width; i++) {
				room_tiles.draw_color((wall_w + i) * 8, (wall_n - 1) * 8, 1, free_space_color);
				draw_stroke((wall_w + i) * 8, (wall_n - 1) * 8);
				room_tiles.draw_color((wall_w + i) * 8, (wall_n + room_height) * 8, 7, free_space_color);
				draw_stroke((wall_w + i) * 8, (wall_n + room_height) * 8);
			}
			for (int i = 0; i < room_height; i++) {
				room_tiles.draw_color((wall_w - 1) * 8, (wall_n + i) * 8, 3, free_space_color);
				draw_stroke((wall_w - 1) * 8, (wall_n + i) * 8);
				room_tiles.draw_color((wall_w + room_width) * 8, (wall_n + i) * 8, 5, free_space_color);
				draw_stroke((wall_w + room_width) * 8, (wall_n + i) * 8);
			}
		}

		/**
		 * Moves each edge by at most one cell per test per frame, so the room grows and shrinks
		 * gradually over several frames.
		 */
		public void step() {

			//extend walls when the player goes over them, otherwise shrink towards the player
			if (p.y / 8 < wall_n) {
				wall_n--;
			}
			if (p.y / 8 >= wall_s) {
				wall_s++;
			}
			if (p.x / 8 < wall_w) {
				wall_w--;
			}
			if (p.x / 8 >= wall_e) {
				wall_e++;
			}

			// Shrinking stops with at most one free row or column between the player and each
			// edge: e.g. a player in row 7 pulls wall_n down to 6 and wall_s to 9.
			if (p.y / 8 - 1 > wall_n) {
				wall_n++;
			}
			if (p.y / 8 + 1 < wall_s - 1) {
				wall_s--;
			}
			if (p.x / 8 - 1 > wall_w) {
				wall_w++;
			}
			if (p.x / 8 + 1 < wall_e - 1) {
				wall_e--;
			}

			// Only crates that have settled inside the room push it outward, so a crate pushed out
			// of the room keeps it open; ghost and enemy crates never do.
			for (int i = 0; i < crt.size(); i++) {
				crate c = (crate) crt.get(i);
				if (!c.ghost) {
					if (c.y / 8 < wall_n) {
						wall_n--;
					}
					if (c.y / 8 >= wall_s) {
						wall_s++;
					}
					if (c.x / 8 < wall_w) {
						wall_w--;
					}
					if (c.x / 8 >= wall_e) {
						wall_e++;
					}
				}
			}

			// Updated only here, so display draws the frame from the previous step's edges.
			room_width = wall_e - wall_w;
			room_height = wall_s - wall_n;

			//room fills the whole screen: check if opposite corners hold crates
			if (room_height == 15 && room_width == 20) {
				// Win needs a full 20 by 15 room, crates on both cells of either diagonal pair of
				// screen corners, and no enemies left; every crate in crt counts, enemy crates
				// included.
				boolean corner_1_1 = false;
				boolean corner_1_2 = false;
				boolean corner_2_1 = false;
				boolean corner_2_2 = false;
				for (int l = 0; l < crt.size(); l++) {
					crate c = (crate) crt.get(l);
					if (c.x == 0 && c.y == 0) {
						corner_1_1 = true;
					}
					if (c.x == 152 && c.y == 0) {
						corner_1_2 = true;
					}
					if (c.x == 152 && c.y == 112) {
						corner_2_2 = true;
					}
					if (c.x == 0 && c.y == 112) {
						corner_2_1 = true;
					}
				}
				if (((corner_1_1 && corner_2_2) || (corner_1_2 && corner_2_1)) && e.size() == 0) {
					win = true;
				}
			}
		}
	}

	/**
	 * The player, moved one cell per accepted key press and pushing at most one crate per
	 * direction.
	 */
	class player
	{
		int x;
		int y;
		int c;

		player(int x_, int y_, int c_) {
			x = x_;
			y = y_;
			c = c_;
		}

		public void display() {

			placeholder.draw_color(x, y, 0, c);
		}

		/**
		 * The collide flag is shared by every push test and the player's own wall test, so any
		 * blocked push also keeps the player in place.
		 */
		public void step() {

			boolean collide = false;
			for (int i = 0; i < crt.size(); i++) {
				crate cc = (crate) crt.get(i);
				// A crate counts as pushed when it sits on the cell the player is moving into; its
				// new cell must stay within 0 to 152 and be free of other crates and walls.
				if (cc.y == y && cc.x == x + 8 * (key_right_pressed - key_left_pressed)) {
					int crate_new_x = cc.x + 8 * (key_right_pressed - key_left_pressed);
					if (crate_new_x >= 0 && crate_new_x <= 152) {
						for (int j = 0; j < crt.size(); j++) {
							crate ccc = (crate) crt.get(j);
							if ((crate_new_x == ccc.x) && (cc.y == ccc.y)) {
								collide = true;
							}
						}
						if (!collide) {
							for (int k = 0; k < w.size(); k++) {
								wall wa = (wall) w.get(k);
								if ((crate_new_x == wa.x) && (cc.y == wa.y)) {
									collide = true;
								}
							}
						}
					}
					else {
						collide = true;
					}

					if (!collide) {
						cc.x = crate_new_x;
					}
				}

				// The vertical push mirrors the horizontal one, bounded to 0 to 112.
				if (cc.x == x && cc.y == y + 8 * (key_down_pressed - key_up_pressed)) {
					int crate_new_y = cc.y + 8 * (key_down_pressed - key_up_pressed);
					if (crate_new_y >= 0 && crate_new_y <= 112) {
						for (int j = 0; j < crt.size(); j++) {
							crate ccc = (crate) crt.get(j);
							if ((crate_new_y == ccc.y) && (cc.x == ccc.x)) {
								collide = true;
							}
						}
						if (!collide) {
							for (int k = 0; k < w.size(); k++) {
								wall wa = (wall) w.get(k);
								if ((crate_new_y == wa.y) && (cc.x == wa.x)) {
									collide = true;
								}
							}
						}
					}
					else {
						collide = true;
					}

					if (!collide) {
						cc.y = crate_new_y;
					}
				}

			}

			int new_x = x + (key_right_pressed - key_left_pressed) * 8;
			int new_y = y + (key_down_pressed - key_up_pressed) * 8;
			// Each axis is tested apart (new y with old x, new x with old y), and crates are not
			// tested here, since a crate in the way either moved or set collide above.
			for (int j = 0; j < w.size(); j++) {
				wall wa = (wall) w.get(j);
				if ((new_y == wa.y) && (x == wa.x)) {
					collide = true;
				}
				if ((new_x == wa.x) && (y == wa.y)) {
					collide = true;
				}
			}
			if (!collide) {

				x += (key_right_pressed - key_left_pressed) * 8;
				y += (key_down_pressed - key_up_pressed) * 8;

				// Clamps keep the player within the 20 by 15 grid even with no crate or wall at
				// the edge.
				if (x > 152) {
					x = 152;
				}
				if (y > 112) {
					y = 112;
				}
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
			}
		}
	}

	class wall
	{
		int x;
		int y;
		int c;

		wall(int x_, int y_, int c_) {
			x = x_;
			y = y_;
			c = c_;
		}

		/**
		 * Paints a black cell, outlines it with draw_stroke, then draws the opaque wall tile over
		 * the translucent one draw_stroke leaves.
		 */
		public void display() {
			surface.fill(0);
			surface.noStroke();
			surface.rect(x, y, 8, 8);
			draw_stroke(x, y);
			room_tiles.draw_color(x, y, 4, c);
		}

		public void step() {
		}
	}

	/**
	 * A pushable crate; ghost is true until it first lies inside the room, and enemy crates mark
	 * an enemy's area.
	 */
	class crate
	{
		int x;
		int y;
		int c;
		boolean enemy_crate;
		enemy owner;
		boolean ghost;

		crate(int x_, int y_, int c_, boolean enemy_crate_, enemy owner_) {

			ghost = true;
			x = x_;
			y = y_;
			c = c_;
			enemy_crate = enemy_crate_;
			owner = owner_;
		}

		public void display() {
			placeholder.draw_color(x, y, 2, c);
		}

		/**
		 * Clears ghost once the crate's pixel position is inside the interior; nothing sets it
		 * back, and enemy crates always stay ghosts.
		 */
		public void step() {
			if (y < r.wall_n * 8 || y >= r.wall_s * 8 || x < r.wall_w * 8 || x >= r.wall_e * 8 || enemy_crate) {
			}
			else {
				ghost = false;
			}
		}
	}

	/**
	 * An enemy confined to the rectangle spanned by its two crates, first the top-left and second
	 * the bottom-right, which the player can push to reshape it.
	 */
	class enemy
	{
		int x;
		int y;
		int c;
		int last_turn;
		crate ecrt[];

		/**
		 * The enemy position is in pixels, but the crate corners are in cells and multiplied by 8;
		 * both crates join the shared crt so they can be pushed.
		 */
		enemy(int x_, int y_, int c_, int cx1, int cy1, int ex1, int ey1) {
			x = x_;
			y = y_;
			c = c_;
			last_turn = 0;

			ecrt = new crate[2];
			crate ec1 = new crate(cx1 * 8, cy1 * 8, color(220, 64, 200), true, this);
			crt.add(ec1);
			ecrt[0] = ec1;
			crate ec2 = new crate(ex1 * 8, ey1 * 8, color(220, 64, 200), true, this);
			crt.add(ec2);
			ecrt[1] = ec2;

		}

		public void display() {
			placeholder.draw_color(x, y, 3, c);
			surface.fill(0, 0.0f);
			surface.stroke(0, 128, 200);
			// The outline runs from the first crate's cell to the far edge of the second, hence
			// the + 7.
			surface.rect(ecrt[0].x, ecrt[0].y, ecrt[1].x - ecrt[0].x + 7, ecrt[1].y - ecrt[0].y + 7);
		}

		//enemies behave like crates that move by themselves, kept inside the area spanned by their two crates.
		public void step() {

			//delete enemy if its crates have crossed over
			if (ecrt[1].x - ecrt[0].x + 8 <= 0 || ecrt[1].y - ecrt[0].y + 8 <= 0) {
				// Example: first crate at x 40, second at x 32 gives 32 - 40 + 8 = 0, so the enemy
				// goes. The rest of step still runs this frame, and draw's index fix copes with
				// the removal.
				e.remove(this);
			}

			//chase the player once per turn while the player is inside the enemy's area
			if (last_turn < turn && (p.x >= ecrt[0].x && p.y >= ecrt[0].y && p.x <= ecrt[1].x && p.y <= ecrt[1].y)) {

				// Example: enemy at (40, 40), player at (56, 32) gives (48, 32), a diagonal, so
				// one axis is kept at random with even odds.
				int new_x = x;
				int new_y = y;
				if (x < p.x) {
					new_x = x + 8;
				}
				if (x > p.x) {
					new_x = x - 8;
				}
				if (y < p.y) {
					new_y = y + 8;
				}
				if (y > p.y) {
					new_y = y - 8;
				}

				//no diagonal moves: keep one axis at random
				if (new_x != x && new_y != y) {
					if (random(2) < 1.0f) {
						new_x = x;
					}
					else {
						new_y = y;
					}
				}

				movement(new_x, new_y);

				last_turn = turn;
			}

			// If its area has shrunk past it, the enemy is pulled back one cell per axis per
			// frame, each move subject to collisions.
			if (x < ecrt[0].x) {
				movement(x + 8, y);
			}
			if (y < ecrt[0].y) {
				movement(x, y + 8);
			}
			if (x > ecrt[1].x) {
				movement(x - 8, y);
			}
			if (y > ecrt[1].y) {
				movement(x, y - 8);
			}

			if (x == p.x && y == p.y) {
				lose = true;
			}
		}

		/**
		 * Moves to the given cell unless a crate or wall blocks either axis, each tested apart;
		 * the result is clamped to the grid.
		 */
		public void movement(int new_x, int new_y) {
			boolean collide = false;
			for (int i = 0; i < crt.size(); i++) {
				crate cc = (crate) crt.get(i);
				if (new_y == cc.y && x == cc.x) {
					collide = true;
				}
				if (new_x == cc.x && y == cc.y) {
					collide = true;
				}
			}

			for (int j = 0; j < w.size(); j++) {
				wall wa = (wall) w.get(j);
				if ((new_y == wa.y) && (x == wa.x)) {
					collide = true;
				}
				if ((new_x == wa.x) && (y == wa.y)) {
					collide = true;
				}
			}

			if (!collide) {
				x = new_x;
				y = new_y;

				if (x > 152) {
					x = 152;
				}
				if (y > 112) {
					y = 112;
				}
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
			}

		}

		/**
		 * Tints every grid cell from the first crate's cell to the second's, both inclusive.
		 */
		public void draw_floor() {

			for (int i = 0; i < 15; i++) {
				for (int j = 0; j < 20; j++) {
					if (j * 8 >= ecrt[0].x && i * 8 >= ecrt[0].y && j * 8 <= ecrt[1].x && i * 8 <= ecrt[1].y) {
						placeholder.draw_color(j * 8, i * 8, 1, color(250, 128, 64));
					}
				}
			}
		}
	}

	public void initialize_keys() {
		key_right = 0;
		key_up = 0;
		key_left = 0;
		key_down = 0;
		key_right_pressed = 0;
		key_up_pressed = 0;
		key_left_pressed = 0;
		key_down_pressed = 0;
	}

	/**
	 * Arrow keys are ignored once won or lost. After a win, any key, arrows included, loads the
	 * next level once transition reaches 30; R reloads the current level even when lost.
	 */
	public void keyPressed() {

		if (key == CODED) {
			if (!win && !lose) {
				if (keyCode == UP) {
					key_up = 1;
					key_up_pressed = 1;
					turn++;

				}
				if (keyCode == DOWN) {
					key_down = 1;
					key_down_pressed = 1;
					turn++;
				}
				if (keyCode == LEFT) {
					key_left = 1;
					key_left_pressed = 1;
					turn++;
				}
				if (keyCode == RIGHT) {
					key_right = 1;
					key_right_pressed = 1;
					turn++;
				}
			}
		}

		if (win && transition >= 30) {
			level++;
			load_level(level);
		}
		if (key == 'r' && !win) {
			load_level(level);
		}
		// S writes the level as it stands to the sketch folder, where load_level finds it first.
		if (key == 's' && !win) {
			save_level();
		}
	}

	public void keyReleased() {

		if (key == CODED) {
			if (keyCode == UP) {
				key_up = 0;
			}
			if (keyCode == DOWN) {
				key_down = 0;
			}
			if (keyCode == LEFT) {
				key_left = 0;
			}
			if (keyCode == RIGHT) {
				key_right = 0;
			}
		}
	}

	public void level1() {
		win = false;
		lose = false;
		transition = 1.0f;
		turn = 0;

		p = new player(80, 56, color(12, 180, 200));
		r = new the_room();
		crt = new ArrayList();
		w = new ArrayList();
		e = new ArrayList();
	}

	public void save_level() {
		// One line per object, tab-separated, e.g. "crate 40 56" with pixel positions; enemy
		// crates are skipped because the enemy line rebuilds them.
		output = createWriter("level" + str(level));

		for (int i = 0; i < crt.size(); i++) {
			crate cc = (crate) crt.get(i);
			if (!cc.enemy_crate) {
				String s = "crate\t" + str(cc.x) + '\t' + str(cc.y);
				output.println(s);
			}
		}

		for (int i = 0; i < w.size(); i++) {
			wall ww = (wall) w.get(i);
			String s = "wall\t" + str(ww.x) + '\t' + str(ww.y);
			output.println(s);
		}

		for (int i = 0; i < e.size(); i++) {
			enemy ee = (enemy) e.get(i);

			crate eec1 = ee.ecrt[0];
			crate eec2 = ee.ecrt[1];

			// Enemy position stays in pixels while its crate corners are saved in cells, matching
			// the enemy constructor's arguments.
			String s = "enemy\t" + str(ee.x) + '\t' + str(ee.y) + '\t' + str(eec1.x / 8) + '\t' + str(eec1.y / 8) + '\t' + str(eec2.x / 8) + '\t' + str(eec2.y / 8);
			output.println(s);
		}

		output.flush();  // writes to the file immediately
		output.close();  // closes the file

	}

	/**
	 * Resets all level state. The branch is chosen by the field level while the file name uses
	 * level_; every shown caller passes the current level, so both agree.
	 */
	public void load_level(int level_) {
		// Levels 0 and 6 read no file: level 0 starts as won so its text appears and any key later
		// advances, while level 6 shows only the credits.
		if (level == 0 || level == 6) {
			win = true;
			
			if(level == 6){
				win = false;
			}
			
			lose = false;
			transition = 1.0f;
			black = true;

			p = new player(80, 56, color(12, 180, 200));
			r = new the_room();
			crt = new ArrayList();
			w = new ArrayList();
			e = new ArrayList();

			return;
		}
		else {
			win = false;
			lose = false;
			transition = 1.0f;
			turn = 0;
			black = false;

			p = new player(80, 56, color(12, 180, 200));
			r = new the_room();
			crt = new ArrayList();
			w = new ArrayList();
			e = new ArrayList();

			boolean readerReady = true;

		 // make the reader
		 reader = createReader("level" + str(level_));

		 // some buffer to hold each line
		 String line;

		 // loop through each line and add the described objects
		 while (readerReady) {
		 // A read error is treated like end of file: reading stops and the reader is closed.
		 try {
		 line = reader.readLine();
		 }
		 catch (IOException e) {
		 e.printStackTrace();
		 line = null;
		 }
		 if (line == null) {
		 // stop reading because of an error or end of file
		 readerReady = false;
		 try {
		 reader.close();
		 }
		 catch (IOException e) {
		 e.printStackTrace();
		 }
		 }
		 else {
		 // Lines whose first field is not crate, wall or enemy add nothing; loaded crates start as
		 // ghosts until they lie inside the room.
		 String[] pieces = split(line, '\t');
		 if (pieces[0].equals("crate")) {
		 crt.add(new crate(parseInt(pieces[1]), parseInt(pieces[2]), color(40, 200, 200), false, null));
		 println("loaded " + pieces[0]);
		 }
		 if (pieces[0].equals("wall")) {
		 w.add(new wall(parseInt(pieces[1]), parseInt(pieces[2]), color(64, 128, 128)));
		 println("loaded " + pieces[0]);
		 }
		 if (pieces[0].equals("enemy")) {
		 e.add(new enemy(parseInt(pieces[1]), parseInt(pieces[2]), color(150, 200, 200), parseInt(pieces[3]), parseInt(pieces[4]), parseInt(pieces[5]), parseInt(pieces[6])));
		 println("loaded " + pieces[0]);
		 }
		 }
		 }
		}
	}

	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#DFDFDF", "LD23_04" });
	}

	/**
	 * Outlines an 8-pixel cell at pixel (x, y), leaving out sides and corner points shared with
	 * the room interior edge, the outside or a neighbouring wall. It then overlays translucent
	 * markers for any enemy, crate or wall on that cell, so objects under frame tiles still show.
	 */
	public void draw_stroke(int x, int y) {
		surface.stroke(64, 128, 200);

		//edges already covered by the room border or a neighbouring wall get no line
		boolean top_surrounded = false;
		boolean right_surrounded = false;
		boolean bottom_surrounded = false;
		boolean left_surrounded = false;
		boolean top_right_surrounded = false;
		boolean bottom_right_surrounded = false;
		boolean bottom_left_surrounded = false;
		boolean top_left_surrounded = false;

		// A cell on the interior's first column, row or last column or row shares that side with
		// the frame, so no line is drawn there.
		if (x == r.wall_w * 8) {
			left_surrounded = true;
			top_left_surrounded = true;
			bottom_left_surrounded = true;
		}
		if (y == r.wall_n * 8) {
			top_surrounded = true;
			top_left_surrounded = true;
			top_right_surrounded = true;
		}
		if (x + 8 == r.wall_e * 8) {
			right_surrounded = true;
			top_right_surrounded = true;
			bottom_right_surrounded = true;
		}
		if (y + 8 == r.wall_s * 8) {
			bottom_surrounded = true;
			bottom_left_surrounded = true;
			bottom_right_surrounded = true;
		}
		// A cell outside the interior, as frame tiles are, only draws the side facing into the
		// room.
		if (x < r.wall_w * 8) {
			left_surrounded = true;
			top_left_surrounded = true;
			bottom_left_surrounded = true;
			top_surrounded = true;
			bottom_surrounded = true;

		}
		if (y < r.wall_n * 8) {
			top_surrounded = true;
			top_left_surrounded = true;
			top_right_surrounded = true;
			left_surrounded = true;
			right_surrounded = true;
		}
		if (x + 8 > r.wall_e * 8) {
			right_surrounded = true;
			top_right_surrounded = true;
			bottom_right_surrounded = true;
			top_surrounded = true;
			bottom_surrounded = true;
		}
		if (y + 8 > r.wall_s * 8) {
			bottom_surrounded = true;
			bottom_left_surrounded = true;
			bottom_right_surrounded = true;
			left_surrounded = true;
			right_surrounded = true;
		}

		// The wall scan is skipped only when all eight flags are already set.
		if (!(top_surrounded && left_surrounded && bottom_surrounded && right_surrounded
				&& top_left_surrounded && top_right_surrounded && bottom_right_surrounded && bottom_left_surrounded)) {
			for (int i = 0; i < w.size(); i++) {
				wall ww = (wall) w.get(i);
				if (y == ww.y && x + 8 == ww.x) {
					right_surrounded = true;
				}
				if (y - 8 == ww.y && x == ww.x) {
					top_surrounded = true;
				}
				if (y == ww.y && x - 8 == ww.x) {
					left_surrounded = true;
				}
				if (y + 8 == ww.y && x == ww.x) {
					bottom_surrounded = true;
				}

				if (y + 8 == ww.y && x + 8 == ww.x) {
					bottom_right_surrounded = true;
				}
				if (y - 8 == ww.y && x + 8 == ww.x) {
					top_right_surrounded = true;
				}
				if (y - 8 == ww.y && x - 8 == ww.x) {
					top_left_surrounded = true;
				}
				if (y + 8 == ww.y && x - 8 == ww.x) {
					bottom_left_surrounded = true;
				}
			}
		}

		if (!top_surrounded) {
			surface.line(x, y, x + 8 - 1, y);
		}
		if (!left_surrounded) {
			surface.line(x, y, x, y + 8 - 1);
		}
		if (!bottom_surrounded) {
			surface.line(x, y + 8 - 1, x + 8 - 1, y + 8 - 1);
		}
		if (!right_surrounded) {
			surface.line(x + 8 - 1, y, x + 8 - 1, y + 8 - 1);
		}

		// Each corner is drawn as a one-pixel line, filling the gap where two undrawn sides meet.
		if (!top_left_surrounded) {
			surface.line(x, y, x, y);
		}
		if (!top_right_surrounded) {
			surface.line(x + 8 - 1, y, x + 8 - 1, y);
		}
		if (!bottom_right_surrounded) {
			surface.line(x + 8 - 1, y + 8 - 1, x + 8 - 1, y + 8 - 1);
		}
		if (!bottom_left_surrounded) {
			surface.line(x, y + 8 - 1, x, y + 8 - 1);
		}

		for (int i = 0; i < e.size(); i++) {
			enemy ee = (enemy) e.get(i);
			if (x == ee.x && y == ee.y) {
				placeholder.draw_color(x, y, 3, color(150, 128));
			}

		}

		// A crate marker is drawn only when no wall occupies the same cell.
		for (int i = 0; i < crt.size(); i++) {
			crate cc = (crate) crt.get(i);
			boolean exists = true;
			for (int j = 0; j < w.size(); j++) {
				wall wa = (wall) w.get(j);
				if (x == wa.x && y == wa.y) {
					exists = false;
				}
			}
			if (x == cc.x && y == cc.y && exists) {
				placeholder.draw_color(x, y, 2, color(150, 128));
			}
		}

		for (int i = 0; i < w.size(); i++) {
			wall ww = (wall) w.get(i);
			if (x == ww.x && y == ww.y) {
				room_tiles.draw_color(x, y, 4, color(64, 128, 128, 128));
			}
		}

	}
}
