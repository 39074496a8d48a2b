/*
 * Drives the game through Host by pressing keys and making single frames, then asserts on the
 * canvas's private fields. Many tests plant rows in arrays such as enemies, bosses or enemyBullets
 * and draw one frame to see what the game does with them. Going by the assertions, player holds x,
 * y, an alive flag, lives, bullet level, bombs and score in slots 0 to 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the game but exit (ExitTest), then the rules the jobs rest on. MyMidlet
 * runs in MicroEmulator; after the run loop has brought up the menu, the tests make the frames.
 */
public class SuperManCanvasTest {
	private static int up;
	private static int down;
	private static int right;
	private static int fire;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Host.start();
		// With the loop stopped, only frame moves ticks, so the frame counts in the tests are
		// exact.
		Host.stopRunLoop();
		up=Host.action(Canvas.UP);
		down=Host.action(Canvas.DOWN);
		right=Host.action(Canvas.RIGHT);
		fire=Host.action(Canvas.FIRE);
	}

	@Before
	public void backToMenu() throws Exception {
		Host.toMenu();
	}

	@Test
	public void startShowsLogoThenBoxThenMenuAtTick40() throws Exception {
		assertTrue("the run loop brings up the menu",Host.reachedMenu);
		// This goes back to the logo at tick 0. After 10 frames the centre shows the logo image
		// and after 30 the box. The switch to the menu comes on the 40th frame, not the 39th.
		Host.set("screen",0);
		Host.set("ticks",0);
		Host.frames(10);
		assertEquals(0xe08020,centre());
		Host.frames(20);
		assertEquals(0x806040,centre());
		Host.frames(9);
		assertEquals(0,Host.intOf("screen"));
		Host.frame();
		assertEquals(1,Host.intOf("screen"));
		assertNull(Host.get("logoImage"));
	}

	@Test
	public void menuStepsThroughItemsWrapsAndOpensByEitherKey() throws Exception {
		StringBuffer[] menu=(StringBuffer[])Host.get("menuItems");
		String[] items={"开始","帮助","排名","关于","退出","开始"};
		// Six reads over five items show DOWN wrapping from the last item back to the first, and
		// the loop ends on item 1.
		for(int i=0;i<items.length;i++) {
			assertEquals(items[i],menu[Host.intOf("selectedItem")].toString());
			Host.key(down);
		}
		// From item 1, two UPs wrap past item 0 to item 4. Two more reach item 2, which the left
		// soft key opens as screen 3.
		Host.key(up);
		Host.key(up);
		assertEquals(4,Host.intOf("selectedItem"));
		Host.key(up);
		Host.key(up);
		Host.key(Host.LEFT_SOFT);
		assertEquals(3,Host.intOf("screen"));
		// Back on the menu the selection is still item 2, so one UP gives item 1, which FIRE opens
		// as screen 2.
		Host.key(Host.RIGHT_SOFT);
		Host.key(up);
		Host.key(fire);
		assertEquals(2,Host.intOf("screen"));
	}

	@Test
	public void helpOpensAndRightSoftKeyReturns() throws Exception {
		opensAndRightSoftKeyReturns(1,fire,2);
	}

	@Test
	public void aboutOpensAndRightSoftKeyReturns() throws Exception {
		opensAndRightSoftKeyReturns(3,Host.LEFT_SOFT,5);
	}

	@Test
	public void rankingShowsStoredScoresHighestFirst() throws Exception {
		// The table starts empty, so it holds only the two games played here, each stored when
		// play returns to the menu.
		Host.set("highScores",new int[5]);
		playAndReturn(300);
		playAndReturn(700);
		Host.open(2,Host.LEFT_SOFT);
		Host.frame();
		assertEquals(3,Host.intOf("screen"));
		assertArrayEquals(new int[] {700,300,0,0,0},(int[])Host.get("highScores"));
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1,Host.intOf("screen"));
	}

	@Test
	public void newGameScrollsMovesFiresWakesEnemiesAndScoresKills() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		assertEquals(1,Host.intOf("level"));
		// A new game starts with 3 lives, bullet level 1, 3 bombs and a score of 0.
		assertArrayEquals(new int[] {3,1,3,0},Arrays.copyOfRange(player,3,7));
		int scroll=Host.intOf("scrollY1");
		int x=player[0];
		// Holding RIGHT through one frame moves the player 4 px and the scroll on by 1.
		Host.press(right);
		Host.frame();
		Host.release(right);
		assertEquals(scroll+1,Host.intOf("scrollY1"));
		assertEquals(x+4,player[0]);
		Host.key(fire);
		assertTrue((Boolean)Host.get("firing"));
		// Enemy row 1 (type 2, born tick 8) wakes at tick 40, moves and fires.
		Host.frames(40-Host.intOf("ticks"));
		int[][] enemies=Host.rows("enemies");
		assertEquals(1,enemies[1][0]);
		assertEquals(30,enemies[1][9]);
		assertEquals(3,enemies[1][2]);
		assertNotNull(Host.get("enemyBullets"));
		int[] bullet=null;
		for(int[] row:Host.rows("playerBullets"))
			if(row[0]==1)
				bullet=row;
		assertNotNull(bullet);
		// An enemy planted 3 px left of and 14 px above the player's live bullet meets it in the
		// next frame. The kill is worth 100.
		enemies[2]=new int[] {1,bullet[1]-3,bullet[2]-14,3,20,20,0,0,14,10,0};
		int score=player[6];
		Host.frame();
		assertEquals(0,enemies[2][0]);
		assertEquals(score+100,player[6]);
		Host.key(fire);
		assertFalse((Boolean)Host.get("firing"));
	}

	@Test
	public void bombBandKillsEnemiesClearsShotsAndHurtsTheBoss() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		int[][] enemies=Host.rows("enemies");
		int[][] bosses=Host.rows("bosses");
		// The enemy, boss 0, an enemy bullet and a boss shot all sit at y 210, where the test
		// expects the first frame's bomb band to reach.
		enemies[0]=new int[] {1,20,210,2,20,20,0,0,2,30,0};
		bosses[0][0]=1;
		bosses[0][2]=210;
		int life=bosses[0][9];
		Host.set("enemyBullets",new int[][] {{1,150,210,2}});
		Host.set("bossShots",new int[][] {{1,150,210,0,2,0}});
		// KEY_NUM3 drops a bomb: bombs go from 3 to 2, and the new bomb starts at the canvas's
		// bottom edge.
		Host.key(Canvas.KEY_NUM3);
		assertEquals(2,player[5]);
		assertEquals(Host.canvas.getHeight(),Host.rows("bombs")[0][2]);
		Host.frame();
		// One frame of the bomb kills the enemy for 100, takes 10 from the boss's life and clears
		// every enemy bullet and boss shot.
		assertEquals(0,enemies[0][0]);
		assertEquals(100,player[6]);
		assertEquals(life-10,bosses[0][9]);
		assertNoneLive(Host.rows("enemyBullets"));
		assertNoneLive(Host.rows("bossShots"));
	}

	@Test
	public void fallingGoodsAreCollectedForScore() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		int[] item=Host.rows("items")[0];
		int y=item[2];
		Host.frame();
		// Goods fall 2 px a frame. Item 0 of a new game is type 2, the kind worth 500.
		assertEquals(y+2,item[2]);
		assertEquals(2,item[4]);
		player[0]=item[1];
		player[1]=item[2];
		Host.frame();
		assertEquals(0,item[0]);
		assertEquals(500,player[6]);
	}

	@Test
	public void hitCostsALifeRespawnsFromBottomAndGameOverSavesOnRightKey() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		// A hit takes lives from 3 to 2 and leaves the player dead. The respawn must begin within
		// 20 frames, centred and at the bottom, and after 40 more frames the player is alive
		// again.
		hit(player);
		assertEquals(2,player[3]);
		assertEquals(0,player[2]);
		for(int i=0;i<20&&!(Boolean)Host.get("respawning");i++)
			Host.frame();
		assertTrue((Boolean)Host.get("respawning"));
		assertEquals(Host.canvas.getWidth()/2,player[0]);
		assertTrue(player[1]>=Host.canvas.getHeight()-3);
		Host.frames(40);
		assertEquals(1,player[2]);
		// With one life left a second hit ends the game. The right soft key then returns to the
		// menu with the score stored.
		player[3]=1;
		player[6]=4321;
		hit(player);
		Host.frame();
		assertTrue((Boolean)Host.get("gameOver"));
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1,Host.intOf("screen"));
		assertTrue(stored(4321));
	}

	@Test
	public void bossesComeAtTick1000AndTheirDeathsClearEachStage() throws Exception {
		Host.newGame();
		// Boss rows by stage: boss 0 on stage 1, bosses 1 and 2 on stage 2, boss 3 on stage 3 and
		// boss 4 on stage 4.
		int[][] bossRows={{0},{1,2},{3},{4}};
		for(int level=1;level<=4;level++) {
			assertEquals(level,Host.intOf("level"));
			assertNotNull(((Image[])Host.get("backgrounds"))[level-1]);
			// Tick 999 plus one frame reaches tick 1000, when the stage's bosses go live with [3]
			// set to 4 plus the stage.
			Host.set("ticks",999);
			Host.frame();
			int[][] bosses=Host.rows("bosses");
			for(int row:bossRows[level-1]) {
				assertEquals(1,bosses[row][0]);
				assertEquals(4+level,bosses[row][3]);
			}
			// On stage 2 the first death leaves the stage running with the other boss.
			for(int row:bossRows[level-1]) {
				assertEquals(0,Host.intOf("stageCleared"));
				shootBoss(row,10,1);
			}
			assertEquals(1,Host.intOf("stageCleared"));
			// Within 101 frames of the clear the next stage is running, and after stage 4 the game
			// is over.
			Host.frames(101);
		}
		assertTrue((Boolean)Host.get("gameOver"));
		int score=Host.player()[6];
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1,Host.intOf("screen"));
		assertTrue(stored(score));
	}

	@Test
	public void leftSoftKeyInPlayOpensTheDialogToContinueOrReturn() throws Exception {
		Host.newGame();
		Host.key(Host.LEFT_SOFT);
		assertTrue((Boolean)Host.get("dialogOpen"));
		// The open dialog freezes ticks. DOWN moves its choice to 2, and the left soft key takes
		// that choice to continue play.
		int ticks=Host.intOf("ticks");
		Host.frame();
		assertEquals(ticks,Host.intOf("ticks"));
		Host.key(down);
		assertEquals(2,Host.intOf("pauseSelection"));
		Host.key(Host.LEFT_SOFT);
		assertFalse((Boolean)Host.get("dialogOpen"));
		Host.frame();
		assertEquals(ticks+1,Host.intOf("ticks"));
		Host.player()[6]=2468;
		// Reopened, the dialog goes DOWN then UP to the other choice, which returns to the menu
		// with the score stored.
		Host.key(Host.LEFT_SOFT);
		Host.key(down);
		Host.key(up);
		Host.key(Host.LEFT_SOFT);
		assertEquals(1,Host.intOf("screen"));
		assertTrue(stored(2468));
	}

	@Test
	public void losingTheDisplayPausesPlayUntilASoftKey() throws Exception {
		// Off the play screen hideNotify leaves paused false. During play it freezes ticks and
		// scroll until a soft key: the left one resumes and the right one returns to the menu.
		Host.canvas.hideNotify();
		assertFalse((Boolean)Host.get("paused"));
		Host.newGame();
		Host.canvas.hideNotify();
		int ticks=Host.intOf("ticks");
		int scroll=Host.intOf("scrollY1");
		Host.frame();
		assertEquals(ticks,Host.intOf("ticks"));
		assertEquals(scroll,Host.intOf("scrollY1"));
		Host.key(Host.LEFT_SOFT);
		assertFalse((Boolean)Host.get("paused"));
		Host.frame();
		assertEquals(ticks+1,Host.intOf("ticks"));
		Host.canvas.hideNotify();
		Host.player()[6]=1357;
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1,Host.intOf("screen"));
		assertTrue(stored(1357));
	}

	@Test
	public void returnToMenuWritesTheTableToRecordOneAndTheNextStartReadsIt() throws Exception {
		Host.set("highScores",new int[5]);
		playAndReturn(12345);
		RecordStore store=RecordStore.openRecordStore("SuperManSocre",false);
		byte[] record=store.getRecord(1);
		store.closeRecordStore();
		// Record 1 holds five scores in three bytes each. 12345 is written as 1, 23, 45, two
		// decimal digits a byte, and the empty slots are zeros.
		assertArrayEquals(new byte[] {1,23,45,0,0,0,0,0,0,0,0,0,0,0,0},record);
		MyMidlet midlet=(MyMidlet)MIDletBridge.getCurrentMIDlet();
		// A second canvas built now has read record 1 by the end of its constructor. Its running
		// flag is cleared as stopRunLoop does for the first canvas.
		SuperManCanvas next=new SuperManCanvas(midlet,Display.getDisplay(midlet));
		Host.field("running").set(next,false);
		assertArrayEquals(new int[] {12345,0,0,0,0},(int[])Host.field("highScores").get(next));
	}

	@Test
	public void insertScorePlacesTheScoreBeforeTheFirstItEqualsOrBeats() throws Exception {
		Host.newGame();
		// score, table before, table after
		int[][][] cases={
				{{400},{500,300,100,0,0},{500,400,300,100,0}},
				{{300},{500,300,100,0,0},{500,300,300,100,0}},
				{{900},{500,400,300,200,100},{900,500,400,300,200}},
				{{250},{500,400,300,200,100},{500,400,300,250,200}},
				{{150},{500,400,300,200,100},{500,400,300,200,150}},
				{{50},{500,400,300,200,100},{500,400,300,200,100}},
		};
		for(int[][] c:cases) {
			Host.set("highScores",c[1]);
			Host.player()[6]=c[0][0];
			Host.call("insertScore");
			assertArrayEquals("score "+c[0][0],c[2],(int[])Host.get("highScores"));
		}
	}

	@Test
	public void packedScoresLoadBackAsTheSameTable() throws Exception {
		Host.newGame();
		int[] table={1279999,12345,100,1,0};
		Host.set("highScores",table.clone());
		// A score of 0 could only take the last slot, which already holds 0, so the table
		// round-trips unchanged.
		Host.player()[6]=0;
		Host.call("saveScores");
		Host.set("highScores",new int[5]);
		Host.call("loadScores");
		assertArrayEquals(table,(int[])Host.get("highScores"));
	}

	@Test
	public void newGameByEitherKeyStartsOnStageOne() throws Exception {
		for(int key:new int[] {Host.LEFT_SOFT,fire}) {
			Host.toMenu();
			// Setting level to 3 first shows that a new game resets it to 1 with either key.
			Host.set("level",3);
			Host.open(0,key);
			Host.frame();
			assertEquals(1,Host.intOf("level"));
			assertNotNull(((Image[])Host.get("backgrounds"))[0]);
		}
	}

	@Test
	public void bombReachesOnlyItsBandAndNeedsABombLeft() throws Exception {
		Host.newGame();
		int[][] enemies=Host.rows("enemies");
		// The band runs 100 px down from the bomb at y 96 after its first step; enemies fall 3 px.
		int[][] placed={{40,80},{0,84},{150,190},{40,194}};
		for(int i=0;i<placed.length;i++)
			enemies[i]=new int[] {1,placed[i][0],placed[i][1],2,20,20,0,0,2,30,0};
		Host.set("bombs",new int[][] {{1,0,100,3}});
		Host.frame();
		// Rows 1 and 2 fall inside the band and die, while rows 0 and 3 lie outside it and live.
		assertEquals(1,enemies[0][0]);
		assertEquals(0,enemies[1][0]);
		assertEquals(0,enemies[2][0]);
		assertEquals(1,enemies[3][0]);
		int[] player=Host.player();
		// With no bombs left, KEY_NUM3 keeps the count at 0 and adds no bomb row.
		player[5]=0;
		Host.key(Canvas.KEY_NUM3);
		assertEquals(0,player[5]);
		assertEquals(1,Host.rows("bombs").length);
	}

	@Test
	public void bossLifeComesFromThePlanAndBulletsHurtByTheirLevel() throws Exception {
		Host.newGame();
		Host.set("ticks",999);
		Host.frame();
		int[][] bosses=Host.rows("bosses");
		// Boss 0 arrives with life 500, and each shot then costs 10, 15 or 20 for bullet levels 1
		// to 3.
		assertEquals(500,bosses[0][9]);
		assertEquals(30,bosses[4][5]);
		int[] damage={0,10,15,20};
		for(int level=1;level<=3;level++) {
			int life=bosses[0][9];
			shootBoss(0,life,level);
			assertEquals(life-damage[level],bosses[0][9]);
		}
	}

	@Test
	public void stageTwoClearsOnlyWhenBombsHaveKilledBothBosses() throws Exception {
		Host.newGame();
		Host.set("ticks",999);
		Host.frame();
		// Clears stage 1 and runs 101 frames to reach stage 2, then brings in its bosses at tick
		// 1000.
		shootBoss(0,10,1);
		Host.frames(101);
		Host.set("ticks",999);
		Host.frame();
		int[][] bosses=Host.rows("bosses");
		bosses[1][9]=10;
		bosses[2][9]=1000;
		// A bomb near the top kills boss 1 at life 10 but not boss 2 at 1000, so the stage goes
		// on. With boss 2 set to 10, the next frame finishes it and clears the stage.
		Host.set("bombs",new int[][] {{1,0,30,3}});
		Host.frame();
		assertEquals(0,bosses[1][0]);
		assertEquals(1,bosses[2][0]);
		assertEquals(0,Host.intOf("stageCleared"));
		bosses[2][9]=10;
		Host.frame();
		assertEquals(0,bosses[2][0]);
		assertEquals(1,Host.intOf("stageCleared"));
	}

	@Test
	public void eachItemRaisesItsCountUpToItsCap() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		player[0]=0;
		// item type, player slot, before, after
		int[][] cases={{0,4,2,3},{0,4,3,3},{1,5,2,3},{1,5,3,3},{2,6,100,600}};
		for(int[] c:cases) {
			player[c[1]]=c[2];
			Host.set("items",new int[][] {{1,player[0],player[1],0,c[0]}});
			Host.frame();
			assertEquals("item "+c[0]+" from "+c[2],c[3],player[c[1]]);
		}
		player[2]=0;
		Host.set("items",new int[][] {{1,player[0],player[1],0,2}});
		Host.frame();
		assertEquals("a dead player collects nothing",1,Host.rows("items")[0][0]);
	}

	@Test
	public void hitResetsBulletsAndBombsAndRemovesAllButTheBoss() throws Exception {
		Host.newGame();
		int[] player=Host.player();
		// an enemy bullet that moves into the middle of the player
		Host.set("enemyBullets",new int[][] {{1,player[0]+9,player[1]+6,2}});
		Host.frame();
		assertEquals(2,player[3]);
		// Alive again with bullet level 3 and one bomb, the player meets an enemy. The player dies
		// and loses a life, the bullet level drops to 1, bombs refill to 3 and the enemy goes.
		player[2]=1;
		player[4]=3;
		player[5]=1;
		int[][] enemies=Host.rows("enemies");
		enemies[0]=new int[] {1,player[0],player[1]-2,1,20,20,0,0,2,30,0};
		Host.frame();
		assertArrayEquals(new int[] {0,1,1,3},Arrays.copyOfRange(player,2,6));
		assertEquals(0,enemies[0][0]);
		player[2]=1;
		int[][] bosses=Host.rows("bosses");
		// A boss on the player takes the last life but stays live itself.
		bosses[0][0]=1;
		bosses[0][1]=player[0]-9;
		bosses[0][2]=player[1];
		Host.frame();
		assertEquals(0,player[3]);
		assertEquals(1,bosses[0][0]);
	}

	/** Opens the menu item with the key, draws it, then goes back to the menu. */
	private static void opensAndRightSoftKeyReturns(int item,int keyCode,int screen) throws Exception {
		Host.open(item,keyCode);
		Host.frame();
		assertEquals(screen,Host.intOf("screen"));
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1,Host.intOf("screen"));
	}

	private static void playAndReturn(int score) throws Exception {
		Host.newGame();
		Host.player()[6]=score;
		Host.toMenu();
	}

	/** Puts an enemy bullet on the player and draws the frame that finds it. */
	private static void hit(int[] player) throws Exception {
		Host.set("enemyBullets",new int[][] {{1,player[0]+5,player[1],2}});
		Host.frame();
	}

	/** Gives a boss the life and draws the frame in which one bullet of the level reaches it. */
	private static void shootBoss(int row,int life,int level) throws Exception {
		int[] boss=Host.rows("bosses")[row];
		boss[9]=life;
		// The bullet starts 13 px and 10 px in from the boss's x and y, so the next frame finds it
		// on the boss.
		Host.set("playerBullets",new int[][] {{1,boss[1]+13,boss[2]+10,level}});
		Host.frame();
	}

	private static boolean stored(int score) throws Exception {
		for(int stored:(int[])Host.get("highScores"))
			if(stored==score)
				return true;
		return false;
	}

	private static void assertNoneLive(int[][] rows) {
		for(int[] row:rows)
			assertEquals(0,row[0]);
	}

	/** The colour at the point drawLogo centres its images on. */
	private static int centre() {
		Image image=Image.createImage(Host.canvas.getWidth(),Host.canvas.getHeight());
		Host.canvas.paint(image.getGraphics());
		int[] rgb=new int[1];
		image.getRGB(rgb,0,1,Host.canvas.getWidth()/2,Host.canvas.getWidth()/2,1,1);
		return rgb[0]&0xffffff;
	}
}
