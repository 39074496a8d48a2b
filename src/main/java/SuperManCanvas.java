/*
 * Runs a vertical-scrolling shooter on a full-screen canvas, with menu, help, ranking and contact
 * screens around the play screen. A loop thread started by the constructor bumps ticks about every
 * 85 ms and forces a repaint. paint both advances and draws the current screen, so all game logic
 * runs inside paint in a fixed order. Each kind of game object lives in an int[][] whose column 0
 * is an active flag: the add methods rebuild an array from its active rows plus the new ones, and
 * the move and collision methods clear the flag to drop a row. Key handlers only set fields such
 * as keyAction, firing, screen and dialogOpen, which the next paint reads. Up to five high scores
 * are kept in record 1 of a record store, three bytes per score.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the constructor can start its own frame loop on this instance; run and
 * paint share every field below.
 */
public class SuperManCanvas extends FullCanvas implements Runnable{
	private Image enemy1Image;
	private Image enemy2Image;
	/**
	 * Column 3 is the direction: 1 moves left and down, 2 straight down, 3 right and down, set by
	 * addEnemyBullets and read by moveEnemyBullets.
	 */
	private int[][] enemyBullets;//[top][x][y][type]
	private Image bullet1Image;
	private Image bullet2Image;
	/**
	 * Live copy of enemyData. A row is drawn and moved only while column 0 is 1, and
	 * activateEnemies sets column 9 to 30 whenever it switches a row on.
	 */
	private int[][] enemies;//[0]top [1]x [2]y [3]moveType [4]width [5]height [8]bornticks [9]life
	/**
	 * Template read from the level file, 15 rows of 11 values; initEnemies copies it into enemies
	 * when enemies is null.
	 */
	private int[][] enemyData;//[0]top [1]x [2]y [3]moveType [4]width [5]height [8]bornticks [9]life
	private int reserveCounter;
	/**
	 * Indexed by level-1, and loadImages fills only the slot for the current level, so indexes 0
	 * to 3 are the ones in use.
	 */
	private Image[] backgrounds=new Image[5];
	/**
	 * scrollY1 and scrollY2 both start at 0 and move together one pixel per frame, wrapping at the
	 * screen height in drawBackground.
	 */
	private int scrollY1;
	private int scrollY2;
	/**
	 * Column 3 records the bomb count at the moment of the drop, before keyPressed decrements it.
	 */
	private int[][] bombs;//[top][x][y][bombNumber]
	/**
	 * Column 3 is the sprite frame 0 to 4, column 4 a per-row frame counter, and column 5 a type
	 * where 1 clears all boss shots when the animation ends.
	 */
	private int[][] explosions;//[top][x][y][explodeType][explodeTicks][targetType]
	private Image bombImage;
	/**
	 * Same frame scheme as explosions; when a row finishes, drawDeathEffects starts the respawn.
	 */
	private int[][] deathEffects;//[top][x][y][explodeType][explodeTicks]
	/**
	 * Set by hideNotify during play; while true the left soft key resumes and the right one
	 * returns to the menu.
	 */
	private boolean paused;
	/**
	 * Records whether a draw pass changed the clip, so the full-screen clip is restored only then.
	 */
	private boolean clipped;
	/**
	 * Set when lives run out or the last level is cleared; only then does the right soft key leave
	 * the play screen directly.
	 */
	private boolean gameOver;
	/**
	 * Condition of the loop in run; clearing it ends the thread after the current frame.
	 */
	private boolean running;
	private Image boomImage;
	/**
	 * Column 3 is n%3 and yields a sideways step of column 3 minus 2, column 4 is the downward
	 * step (2) and column 5 picks the side.
	 */
	private int[][] bossShots;//[top][x][y][shotType][shoty][horize]
	private Image boss1Image;
	/**
	 * moveSpreadShots ignores column 3 and picks the motion from the row index modulo 5.
	 */
	private int[][] spreadShots;//[top][x][y][type]
	private Image boss2Image;
	private Image boss3Image;
	private Image boss4Image;
	private Image boss5Image;
	private Image bullet3Image;
	private Image bullet4Image;
	private Image bullet5Image;
	private Image bullet6Image;
	/**
	 * Column 3 is the boss type 5 to 8 that picks the image, and spawnBoss switches on rows whose
	 * type equals 4 plus the level; column 9 is life.
	 */
	private int[][] bosses;//[top][x][y][type][width][height][shotType][shotTicks][horize][life][cruiseTicks]
	private int[][] bossData;//[top][x][y][type][width][height][shotType][shotTicks][horize][life][cruiseTicks]
	/**
	 * One direction shared by all bosses, so the last boss to touch an edge turns every boss.
	 */
	private int bossDirection;
	private Image spareImage;
	/**
	 * 1 from spawnBoss until a boss kill clears the stage; while 1, activateEnemies wakes no new
	 * enemies.
	 */
	private int bossActive;
	private Image boxImage;
	
	/**
	 * Toggled by the fire key during play; while true updatePlayerBullets spawns bullets.
	 */
	private boolean firing=false;
	/**
	 * Frame counter that drives the logo timing, enemy wake-ups, item drops, the boss at 1000 and
	 * every firing interval; run does not advance it while dialogOpen is true.
	 */
	private int ticks;
	/**
	 * 1 selects the return-to-menu entry of the pause dialog, 2 the continue entry.
	 */
	private int pauseSelection;
	private Display display;
	/**
	 * textX and textY place the game-over text; textY slides up from 128 to half the screen height
	 * and is reset to 128 when a game starts.
	 */
	private int textX;
	private int textY;
	private boolean initFlag;
	/**
	 * Column 4 is the item type used by collectItems: 0 raises the bullet level, 1 adds a bomb, 2
	 * adds 500 points; column 3 is not read.
	 */
	private int[][] items;//[top][x][y][width][type]
	private Image goodsImage;
	private Image reserveImage;
	/**
	 * Index into menuItems, kept in 0 to 4 by wrap-around in keyPressed.
	 */
	private int selectedItem;
	/**
	 * Five scores in descending order; a zero marks the end of the list for drawRanking and
	 * packScores.
	 */
	private int[] highScores;
	/**
	 * 0 idle, 1 up, 2 down, 3 left, 4 right, 5 key 3, 7 fire; movePlayer moves by it and
	 * drawPlayer picks the sprite frame from it.
	 */
	private int keyAction;
	/**
	 * Modulus used by addPlayerBullet: 4 by default, 7 while up is held and 3 while down is held,
	 * so moving down fires faster.
	 */
	private int fireRate=4;
	private Image logoImage;
	/**
	 * 1 after the boss fight is won; paint then shows drawStageClear instead of the normal play
	 * steps.
	 */
	private int stageCleared;
	/**
	 * While true the pause dialog is shown, keys go to handleDialogKey and the loop stops
	 * advancing ticks and movement.
	 */
	private boolean dialogOpen;
	/**
	 * 0 logo, 1 main menu, 2 help, 3 ranking, 4 play, 5 contact page; paint switches on it.
	 */
	private int screen;
	private Image playerBullet1Image;
	private Image playerBullet2Image;
	private Image playerBullet3Image;
	private Image playerImage;
	private boolean respawning;
	private MyMidlet midlet;
	private int level=1;
	private RecordStore scoreStore;
	private StringBuffer[] menuItems;
	private Image startImage;
	/**
	 * Seven slots: x, y, status, lives, bullet level, bombs, score, as laid out in initPlayer.
	 */
	private int[] player;
	private int[][] playerBullets;//[top][x][y][bulletType]
	/**
	 * Counts frames of the respawn sequence up to 40 in drawRespawn.
	 */
	private int respawnTimer;
	/**
	 * Counts frames of the stage-clear sequence; at 100 the next level starts.
	 */
	private int victoryTimer;
	/**
	 * 15 bytes holding five scores of three bytes each, the layout shared by loadScores and
	 * packScores.
	 */
	private byte[] scoreBytes;
	private Thread thread;
	
	

	public SuperManCanvas(MyMidlet midlet,
			Display display) {
		
		scoreBytes=new byte[15];
		highScores=new int[5];
		scoreStore=null;
		pauseSelection=1;
		gameOver=false;
		this.display=null;
		paused=false;
		menuItems=new StringBuffer[] {new StringBuffer("开始"),new StringBuffer("帮助"),new StringBuffer("排名"),new StringBuffer("关于"),new StringBuffer("退出")};
		selectedItem=0;
		clipped=false;
		textX=40;
		textY=128;
		running=true;
		this.midlet=midlet;
		this.display=display;
		// Scores load before the thread starts, so the ranking screen already has them.
		loadScores();
		initFlag=false;
		respawning=false;
		dialogOpen=false;
		// Started last, after every field is set, because the loop begins repainting at once;
		// screen is still 0, so the logo shows first.
		thread=new Thread(this);
		thread.start();
	}
	
	private void addEnemyBullets(int x, int y) {
		// m is 0 to 29, so ticks%(m+1)==0 holds on a random share of frames; with m=0 it holds
		// every frame.
		int m=Math.abs(new Random().nextInt())%30;
		if(enemyBullets==null)
		{
			enemyBullets=new int[3][4];
			enemyBullets[0][0]=1;
			enemyBullets[0][1]=x;
			enemyBullets[0][2]=y;
			enemyBullets[0][3]=1;
			enemyBullets[1][0]=1;
			enemyBullets[1][1]=x;
			enemyBullets[1][2]=y;
			enemyBullets[1][3]=2;
			enemyBullets[2][0]=1;
			enemyBullets[2][1]=x;
			enemyBullets[2][2]=y;
			enemyBullets[2][3]=3;
		}
		else if(ticks%(m+1)==0)
		{
			int selected=0;
			for(int k=0;k<enemyBullets.length;k++)
			{
				if(enemyBullets[k][0]!=0)
					selected++;
			}
			// Example: 4 active rows out of 10 give temp 7 rows, the three new bullets go in rows
			// 4 to 6, and the rebuilt array has 10 rows whose last three stay zero and so count as
			// inactive.
			int[][] temp=new int[selected+3][4];
			selected=0;
			for(int k=0;k<enemyBullets.length;k++)
			{
				if(enemyBullets[k][0]!=0)
				{
					for(int t=0;t<4;t++)
					{
						temp[selected][t]=enemyBullets[k][t];
					}
					selected++;
				}
			}
			temp[selected][0]=1;
			temp[selected][1]=x;
			temp[selected][2]=y;
			temp[selected][3]=1;
			temp[selected+1][0]=1;
			temp[selected+1][1]=x;
			temp[selected+1][2]=y;
			temp[selected+1][3]=2;
			temp[selected+2][0]=1;
			temp[selected+2][1]=x;
			temp[selected+2][2]=y;
			temp[selected+2][3]=3;
			enemyBullets=null;
			enemyBullets=new int[temp.length+3][4];
			for(int k=0;k<selected+3;k++)
			{
				for(int t=0;t<4;t++)
				enemyBullets[k][t]=temp[k][t];
			}
			temp=null;
		}
	}

	
	
	private void initEnemies() {
		// Returns early when enemies already exists, so a fresh copy only happens after a
		// start-game key path sets enemies to null.
		if(enemies==null)
		{
			if(enemyData!=null)
			{
				// Assumes enemyData has 15 rows of 11, which loadLevel always allocates.
				this.enemies=new int[15][11];
				for(int i=0;i<15;i++)
				{
					for(int j=0;j<11;j++)
					{
						this.enemies[i][j]=enemyData[i][j];
					}	
				}
			}
		}
	}
	

	
	
	private void dropBomb() {
		// Rebuilds the array from the active rows plus one new bomb, with one spare zero row at
		// the end.
		if(bombs!=null)
		{
			int selected=0;
			for(int i=0;i<bombs.length;i++)
			{
				if(bombs[i][0]!=0)
					selected++;
			}
			int[][] temp=new int[selected+1][4];
			selected=0;
			for(int i=0;i<bombs.length;i++)
			{
				if(bombs[i][0]!=0)
				{
					temp[selected][0]=bombs[i][0];
					temp[selected][1]=bombs[i][1];
					temp[selected][2]=bombs[i][2];
					temp[selected][3]=bombs[i][3];
					selected++;
				}
			}
			temp[selected][0]=1;
			// A bomb starts at x 0 and at the bottom edge; moveBombs then raises it 4 pixels per
			// frame while bombHits treats it as a band across the full width.
			temp[selected][1]=0;
			temp[selected][2]=getHeight();
			temp[selected][3]=player[5];
			bombs=null;
			bombs=new int[temp.length+1][4];
			for(int i=0;i<selected+1;i++)
			{
				bombs[i][0]=temp[i][0];
				bombs[i][1]=temp[i][1];
				bombs[i][2]=temp[i][2];
				bombs[i][3]=temp[i][3];
			}
			temp=null;
		}
		else
		{
			bombs=new int[1][4];
			bombs[0][0]=1;
			bombs[0][1]=0;
			bombs[0][2]=getHeight();
			bombs[0][3]=player[5];
		}
	}

	
	
	private void addExplosion(int x, int y, int explodeType) {
		// Rebuilds the array to exactly the active rows plus the new one, so rows whose animation
		// finished are dropped here.
		if(this.explosions!=null)
		{
			int selected=0;
			for(int n=0;n<explosions.length;n++)
			{
				if(explosions[n][0]!=0)
					selected++;
			}
			int[][] temp=new int[selected+1][6];
			selected=0;
			for(int n=0;n<explosions.length;n++)
			{
				if(explosions[n][0]!=0)
				{
					temp[selected][0]=explosions[n][0];
					temp[selected][1]=explosions[n][1];
					temp[selected][2]=explosions[n][2];
					temp[selected][3]=explosions[n][3];
					temp[selected][4]=explosions[n][4];
					temp[selected][5]=explosions[n][5];
					selected++;
				}
			}
			temp[selected][0]=1;
			temp[selected][1]=x;
			temp[selected][2]=y;
			temp[selected][3]=0;
			temp[selected][4]=0;
			// bombHits passes 1 for a boss kill, which makes drawExplosions clear bossShots and
			// spreadShots when this animation ends; hitTargets passes 0.
			temp[selected][5]=explodeType;
			explosions=null;
			explosions=new int[selected+1][6];
			for(int n=0;n<selected+1;n++)
			{
				explosions[n][0]=temp[n][0];
				explosions[n][1]=temp[n][1];
				explosions[n][2]=temp[n][2];
				explosions[n][3]=temp[n][3];
				explosions[n][4]=temp[n][4];
				explosions[n][5]=temp[n][5];
			}
			temp=null;
		}
		else
		{
			explosions=new int[1][6];
			explosions[0][0]=1;
			explosions[0][1]=x;
			explosions[0][2]=y;
			explosions[0][3]=0;
			explosions[0][4]=0;
			explosions[0][5]=explodeType;
		}
	}
	
	
	private void addDeathEffect(int x, int y) {
		// Same rebuild as addExplosion; the new effect always starts at frame 0 with a zero
		// counter, since both locals stay 0.
		if(this.deathEffects!=null)
		{
			int selected=0;
			int explodeType=0;
			int explodeTicks=0;
			for(int n=0;n<deathEffects.length;n++)
			{
				if(deathEffects[n][0]!=0)
					selected++;
			}
			int[][] temp=new int[selected+1][5];
			selected=0;
			for(int n=0;n<deathEffects.length;n++)
			{
				if(deathEffects[n][0]!=0)
				{
					temp[selected][0]=deathEffects[n][0];
					temp[selected][1]=deathEffects[n][1];
					temp[selected][2]=deathEffects[n][2];
					temp[selected][3]=deathEffects[n][3];
					temp[selected][4]=deathEffects[n][4];
					selected++;
				}
			}
			temp[selected][0]=1;
			temp[selected][1]=x;
			temp[selected][2]=y;
			temp[selected][3]=explodeType;
			temp[selected][4]=explodeTicks;
			deathEffects=null;
			deathEffects=new int[selected+1][5];
			for(int n=0;n<selected+1;n++)
			{
				deathEffects[n][0]=temp[n][0];
				deathEffects[n][1]=temp[n][1];
				deathEffects[n][2]=temp[n][2];
				deathEffects[n][3]=temp[n][3];
				deathEffects[n][4]=temp[n][4];
			}
			temp=null;
		}
		else
		{
			deathEffects=new int[1][5];
			deathEffects[0][0]=1;
			deathEffects[0][1]=x;
			deathEffects[0][2]=y;
			deathEffects[0][3]=0;
			deathEffects[0][4]=0;
		}
	}
	

	/**
	 * interval divides ticks, so it must be nonzero. moveBosses passes values from 20 down to 12.
	 */
	private void addBossShots(int x, int y, int interval)
	{
		if(bossShots==null)
		{
			bossShots=new int[5][6];
			for(int n=0;n<bossShots.length;n++)
			{
				bossShots[n][0]=1;
				bossShots[n][1]=x;
				bossShots[n][2]=y;
				bossShots[n][3]=n%3;
				bossShots[n][4]=2;
				bossShots[n][5]=n%2;
			}
		}
		else if(ticks%interval==0)
		{
			int selected=0;
			for(int n=0;n<bossShots.length;n++)
			{
				if(bossShots[n][0]!=0)
				{
					selected++;
				}
			}
			int[][] temp=new int[selected+5][6];
			selected=0;
			for(int n=0;n<bossShots.length;n++)
			{
				if(bossShots[n][0]!=0)
				{
					for(int t=0;t<6;t++)
					{
						temp[selected][t]=bossShots[n][t];
					}
					selected++;
				}
			}
			// New rows take their pattern from their position in the rebuilt array: with 3 kept
			// rows, rows 3 to 7 get column 3 values 0,1,2,0,1 and column 5 values 1,0,1,0,1.
			for(int n=selected;n<temp.length;n++)
			{
				temp[n][0]=1;
				temp[n][1]=x;
				temp[n][2]=y;
				temp[n][3]=n%3;
				temp[n][4]=2;
				temp[n][5]=n%2;
			}
			bossShots=null;
			bossShots=new int[temp.length][6];
			for(int n=0;n<selected+5;n++)
			{
				for(int t=0;t<6;t++)
				{
					bossShots[n][t]=temp[n][t];
				}
			}
			temp=null;
		}
	}

	private void addSpreadShots(int x, int y) {
		if(spreadShots==null)
		{
			spreadShots=new int[5][4];
			for(int n=0;n<spreadShots.length;n++)
			{
				spreadShots[n][0]=1;
				spreadShots[n][1]=x;
				spreadShots[n][2]=y;
				spreadShots[n][3]=n%3;
			}
		}
		else if(ticks%40==0)
		{
			int selected=0;
			for(int n=0;n<spreadShots.length;n++)
			{
				if(spreadShots[n][0]!=0)
				{
					selected++;
				}
			}
			int[][] temp=new int[selected+5][4];
			selected=0;
			for(int n=0;n<spreadShots.length;n++)
			{
				if(spreadShots[n][0]!=0)
				{
					for(int t=0;t<4;t++)
					{
						temp[selected][t]=spreadShots[n][t];
					}
					selected++;
				}
			}
			// Rows are appended after the compacted ones, so a shot's index, and with it its path
			// in moveSpreadShots, can change at each rebuild.
			for(int n=selected;n<temp.length;n++)
			{
				temp[n][0]=1;
				temp[n][1]=x;
				temp[n][2]=y;
				temp[n][3]=n%3;
			}
			spreadShots=null;
			spreadShots=new int[temp.length][4];
			for(int n=0;n<selected+5;n++)
			{
				for(int t=0;t<4;t++)
				{
					spreadShots[n][t]=temp[n][t];
				}
			}
			temp=null;
		}
	}


	
	
	private void initBosses() {
		// Copies bossData only when bosses is null and the level file is loaded, so existing boss
		// rows keep their life and position.
		if(bosses==null)
		{
			if(bossData!=null)
			{
				this.bosses=new int[5][11];
				for(int i=0;i<5;i++)
				{
					for(int j=0;j<11;j++)
					{
						// The last boss row gets 40 less than its file value in column 5, the
						// height that hitTargets and checkPlayerCollision use.
						if(i==bosses.length-1&&j==5)
							this.bosses[i][j]=bossData[i][j]-40;
						else
							this.bosses[i][j]=bossData[i][j];
					}	
				}
			}
		}
	}

	private void spawnItems() {
		if(items==null)
		{
			items=new int[1][5];
			items[0][0]=1;
			items[0][1]=30;
			items[0][2]=0;
			items[0][3]=0;
			items[0][4]=0x2;
		}
		else if(ticks%500==0){
			Random random=new Random();
			// x is 20 to 139 and type 0 to 2; the width column is left 0 because collectItems uses
			// fixed sizes.
			int x=Math.abs(random.nextInt())%120+20;
			int width=0;
			int type=0;
			type=Math.abs(random.nextInt())%3;
			int selectedItems=0;
			for(int i=0;i<items.length;i++)
			{
				if(items[i][0]!=0)
					selectedItems++;
			}
			int[][] temp=new int[selectedItems+1][5];
			selectedItems=0;
			for(int i=0;i<items.length;i++)
			{
				if(items[i][0]!=0)
				{
					for(int j=0;j<5;j++)
					{
						temp[selectedItems][j]=items[i][j];
					}
					selectedItems++;
				}
			}
			temp[selectedItems][0]=1;
			temp[selectedItems][1]=x;
			temp[selectedItems][2]=0;
			temp[selectedItems][3]=width;
			temp[selectedItems][4]=type;
			items=null;
			// The rebuilt array has one spare zero row after the copied ones.
			items=new int[temp.length+1][5];
			for(int i=0;i<selectedItems+1;i++)
			{
				items[i][0]=temp[i][0];
				items[i][1]=temp[i][1];
				items[i][2]=temp[i][2];
				items[i][3]=temp[i][3];
				items[i][4]=temp[i][4];
			}
			temp=null;
		}
	}

	private void loadImages() {
		// Loading is gated on enemy1Image, which releaseImages nulls, so after a stage change or
		// return to menu the next play frame reloads the shared art and the current level's
		// background and boss.
		if(this.enemy1Image==null)
		{
			try {
				enemy1Image=Image.createImage("/enemy1.png");
				enemy2Image=Image.createImage("/enemy2.png");
				bullet1Image=Image.createImage("/bullet1.png");
				bullet2Image=Image.createImage("/bullet2.png");
				bullet3Image=Image.createImage("/bullet3.png");
				bullet4Image=Image.createImage("/bullet4.png");
				bullet5Image=Image.createImage("/bullet5.png");
				bullet6Image=Image.createImage("/bullet6.png");
				playerImage=Image.createImage("/player.png");
				playerBullet1Image=Image.createImage("/playerbullet1.png");
				playerBullet2Image=Image.createImage("/playerbullet2.png");
				playerBullet3Image=Image.createImage("/playerbullet3.png");
				goodsImage=Image.createImage("/goods.png");
				bombImage=Image.createImage("/bomb.png");
				// Only the current level's background and boss images load; drawBosses needs the
				// one whose type equals 4 plus the level.
				if(level==1){
				backgrounds[0]=Image.createImage("/B1.png");
				boss1Image=Image.createImage("/boss1.png");
				}
				else if(level==2){
				backgrounds[1]=Image.createImage("/B2.png");
				boss2Image=Image.createImage("/boss2.png");
				boss3Image=Image.createImage("/boss3.png");
				}
				else if(level==3){
				backgrounds[2]=Image.createImage("/B3.png");
				boss4Image=Image.createImage("/boss4.png");
				}
				else if(level==4)
			{
				backgrounds[3]=Image.createImage("/B4.png");
				boss5Image=Image.createImage("/boss5.png");
			}
				boomImage=Image.createImage("/boom.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The level data is read only together with the images, and always from the same
				// file whatever the level.
				loadLevel();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Run on every play frame, but both return at once once their arrays exist.
		initEnemies();
		initBosses();
	}

	private void loadLogo() {
		if(this.logoImage==null)
		{
			try {
				logoImage=Image.createImage("/logo.png");
				// Both images are dropped again by paint when the logo screen ends.
				boxImage=Image.createImage("/bbox50.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void addPlayerBullet(int x, int y)
	{
		if(this.playerBullets==null)
		{
			playerBullets=new int[1][4];
			playerBullets[0][0]=1;
			playerBullets[0][1]=x;
			playerBullets[0][2]=y;
			// Column 3 keeps the bullet level at firing time, which sets the bullet's speed and
			// damage even if the level changes later.
			playerBullets[0][3]=player[4];
		}
		else if(ticks%fireRate==1){
			int selected=0;
			for(int k=0;k<playerBullets.length;k++)
			{
				if(playerBullets[k][0]!=0)
					selected++;
			}
			int[][] temp=new int[selected+1][4];
			selected=0;
			for(int k=0;k<playerBullets.length;k++)
			{
				if(playerBullets[k][0]!=0)
				{
					temp[selected][0]=playerBullets[k][0];
					temp[selected][1]=playerBullets[k][1];
					temp[selected][2]=playerBullets[k][2];
					temp[selected][3]=playerBullets[k][3];
					selected++;
				}
			}
			temp[selected][0]=1;
			temp[selected][1]=x;
			temp[selected][2]=y;
			temp[selected][3]=player[4];
			playerBullets=null;
			// The rebuilt array has one spare zero row after the copied ones.
			playerBullets=new int[temp.length+1][4];
			for(int k=0;k<selected+1;k++)
			{
				playerBullets[k][0]=temp[k][0];
				playerBullets[k][1]=temp[k][1];
				playerBullets[k][2]=temp[k][2];
				playerBullets[k][3]=temp[k][3];
			}
			temp=null;
		}
	}

	
	private void loadStartImage() {
		if(this.startImage==null)
		{
			try {
				startImage=Image.createImage("/start.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initPlayer() {
		// Only allocates; the start-game paths in keyPressed overwrite every slot afterwards
		// anyway.
		if(this.player==null)
		{
			player=new int[7];
			player[0]=getWidth()/2;//x
			player[1]=getHeight()/2;//y
			player[2]=0x1;//status
			player[3]=3;//lives
			player[4]=1;//bullet level
			player[5]=3;//bomb
			player[6]=0;//scores
		}
	}
	
	
	private void activateEnemies() {
		// No new enemies wake while a boss is active.
		if(bossActive==0&&enemies!=null)
		{
			for(int i=0;i<enemies.length;i++)
			{
				// Column 8 times 5 is the tick within each 500-tick cycle when the row wakes; with
				// column 8 at 12 it wakes at ticks 60, 560, 1060 and so on, but only if it is
				// inactive then.
				if(enemies[i][8]*5==ticks%500&&enemies[i][0]==0)
				{
					enemies[i][0]=1;
					enemies[i][9]=30;
				}
			}
		}
	}
	
	private void spawnBoss() {
		// Runs on every play frame, and ticks rises by one per loop, so the boss appears once,
		// exactly at tick 1000.
		if(ticks==1000)
		{			
			bossActive=1;
			for(int i=0;i<bosses.length;i++)
			{
				// Level 1 wakes type 5, level 2 type 6, up to type 8 on level 4; all rows of that
				// type switch on together.
				if(bosses[i][3]==4+level)
				bosses[i][0]=1;
			}
		}
	}

	private void resetStage()
	{
		// Resets ticks, lives, bullet level, bombs and every projectile list but keeps the score,
		// the level and the player position.
		ticks=0;
		firing=false;
		dialogOpen=false;
		// enemies is not cleared here, so this call leaves the current enemy rows in place.
		initEnemies();
		player[2]=1;//status
		player[3]=3;//lives
		player[4]=1;//bullet level
		player[5]=3;//bomb
		playerBullets=null;
		enemyBullets=null;
		items=null;
		bombs=null;
		explosions=null;
		deathEffects=null;
		bossShots=null;
		spreadShots=null;
		gameOver=false;
	}
	
	private void loadLevel() throws IOException {
		// The file holds 15 enemy rows then 5 boss rows, each 11 bytes, 220 bytes in all.
		InputStream levelInput=this.getClass().getResourceAsStream("/plan1.org");
		DataInputStream levelDataInput=new DataInputStream(levelInput);

		byte[][] enemyRows=new byte[15][11];
		for(int i=0;i<15;i++)
		{
			levelDataInput.read(enemyRows[i], 0, 11);
		}
		byte[][] bossRows=new byte[5][11];
		for(int i=0;i<5;i++)
		{
			levelDataInput.read(bossRows[i],0,11);			
		}
		levelDataInput.close();
		//load enemy data
		enemyData=null;
		enemyData=new int[15][11];
		for(int i=0;i<15;i++)
		{
			for(int j=0;j<11;j++)
			{
				// Bytes are signed in Java, so each value lands in -128 to 127.
				enemyData[i][j]=enemyRows[i][j];
			}	
		}
		//load boss data
		bossData=null;
		bossData=new int[5][11];
		for(int i=0;i<5;i++)
		{
			for(int j=0;j<11;j++)
			{
				if(j==9)
				{
				// Boss life is stored in hundreds: a byte of 5 gives 500, which takes 50 hits of
				// 10 damage.
				bossData[i][j]=bossRows[i][j]*100;
				System.out.println(bossData[i][j]);
				}
				else
				{
				bossData[i][j]=bossRows[i][j];
				}
			}	
		}
	}


	private boolean loadScores()
	{
		boolean loaded=false;
		try {
			scoreStore=RecordStore.openRecordStore("SuperManSocre", true);
			// A store with no records yet reports 1 as the next ID; adding an empty record makes
			// record 1 exist so saveScores can later overwrite it with setRecord.
			if(scoreStore.getNextRecordID()==1)
			{
				scoreStore.addRecord(scoreBytes, 0, 0);
			}
			else
			{
				// Otherwise record 1 is read into scoreBytes, which must be at least as long as
				// the record.
				scoreStore.getRecord(1, scoreBytes, 0);
			}
			scoreStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int k=0;
		for(int i=0;i<15;i++)
		{
			// Each group of three bytes becomes one score: bytes 1, 23, 45 give 10000+2300+45 =
			// 12345. The loop runs on whatever scoreBytes holds, even after a failed read.
			if((i+1)%3==0)
			{
				highScores[k]=10000*scoreBytes[i-2]+100*scoreBytes[i-1]+scoreBytes[i];
				k++;
			}
		}
		return loaded;
	}


	private void drawGameOver(Graphics g) {
		// Drawn only once lives reach zero; the text climbs one pixel per frame until it reaches
		// half the screen height.
		if(player[3]<=0)
		{
			if(textY>getHeight()/2)
			textY--;
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("游戏结束",textX,textY,0);
			g.drawString("按右键返回",textX-12,textY+20,0);
			g.drawString("返回",getWidth()-24,getHeight()-12,0);
		}
	}

	protected void hideNotify() {
		// Leaving the screen during play pauses the game and opens the dialog, which also stops
		// ticks from advancing.
		if(this.screen==4)
		{
			paused=true;
			dialogOpen=true;
		}
	}

	
	private void checkPlayerCollision(int[][] targets)
	{
		int targetWidth=0;
		int targetHeight=0;
		int k=0;
		//set up player size
		int playerWidth=playerImage.getWidth()/4;
		int playerHeight=playerImage.getHeight();
		//set up enemy bullet size
		int enemyBulletWidth=bullet1Image.getWidth();
		int enemyBulletHeight=bullet1Image.getHeight();
		//set up boss shot size
		int bossShotWidth=bullet3Image.getWidth();
		int bossShotHeight=bullet3Image.getHeight();
		//set up spread shots
		int spreadShotsWidth=bullet4Image.getWidth();
		int spreadShotsHeight=bullet4Image.getHeight();
		//set up bomb size
		int explodeWidth=bombImage.getWidth()/6;
		int explodeHeight=bombImage.getHeight();
		//set up target size
		int px=0,py=0,tx=0,ty=0;
		int maxX,minX,maxY,minY;
		// targets is compared by reference with the fields below to pick its size, so it must be
		// one of those arrays and not a copy.
		if((targets!=null)&(player!=null)){
		for(k=0;k<targets.length;k++)
		{
			if((player[2]!=0)&&(targets[k][0]!=0))
			{
				if(targets==enemyBullets)
				{
					targetWidth=enemyBulletWidth;
					targetHeight=enemyBulletHeight;
				}
				else if(targets==bossShots)
				{
					targetWidth=bossShotWidth;
					targetHeight=bossShotHeight;
				}
				else if(targets==spreadShots)
				{
					targetWidth=spreadShotsWidth;
					targetHeight=spreadShotsHeight;
				}
				else
				{
					// Enemies and bosses carry their own width and height in columns 4 and 5.
					targetWidth=targets[k][4];
					targetHeight=targets[k][5];
				}
				px=player[0];
				py=player[1];
				tx=targets[k][1];
				ty=targets[k][2];
				// The boxes overlap on an axis when the span from the smaller start to the chosen
				// end is no wider than both sizes together: player x 50 width 20 and target x 65
				// width 6 give 50+20+6 = 76 >= 71, a hit on x.
				if(px<tx)
				{
					minX=px;
					maxX=tx+targetWidth;
				}
				else
				{
					minX=tx;
					maxX=px+playerWidth;
				}
				if(py<ty)
				{
					minY=py;
					maxY=ty+targetHeight;
				}
				else
				{
					minY=ty;
					maxY=py+playerHeight;
				}
				if((minX+playerWidth+targetWidth>=maxX)&(minY+targetHeight+playerHeight>=maxY))
				{
					// On a hit the player goes inactive, loses a life and falls back to bullet
					// level 1 and three bombs; the death effect later starts the respawn.
					player[2]=0;
					addDeathEffect(player[0]+(playerWidth-explodeWidth)/2,player[1]+(playerHeight-explodeHeight)/2-10);
					player[3]--;
					player[4]=1;
					player[5]=3;
					// The hitting bullet or enemy is removed, but a boss stays.
					if(targets!=bosses)
					{
					targets[k][0]=0;
					targets[k][2]=0;
					}
				}
			}
		}}
			
	}

	
	
	private void bombHits(int[][] targets) 
	{
		int m=0;
		int n=0;
		int targetHeight=0;
		//set up explode size
		int explodeHeight=100;
		//set up target size
		int py=0,ty=0;
		if(bombs!=null&&targets!=null)
		{
			for(m=0;m<bombs.length;m++)
			{
				for(n=0;n<targets.length;n++)
				{
					if((bombs[m][0]!=0)&&(targets[n][0]!=0))
					{
						py=bombs[m][2];
						ty=targets[n][2];
						targetHeight=10;
						// Each target counts as 10 pixels tall: bomb at y 200 and target at y 195
						// give 205 > 200 and 195 < 300, a hit.
						if((ty+targetHeight>py)&&(ty<py+explodeHeight))
						{
							if(targets==bosses)
							{
								// A boss loses 10 life on each frame it overlaps a bomb band, and
								// the band moves only 4 pixels per frame, so one bomb hits the
								// same boss over many frames.
								targets[n][9]=targets[n][9]-10;
								if(targets[n][9]<=0)
								{
									targets[n][0]=0;
									addExplosion(targets[n][1],targets[n][2],1);
									player[6]=player[6]+1000;
									if(level==2){
										// On level 2 the stage clears only after boss rows 1 and 2
										// both have no life left.
										if(targets[1][9]<=0&&targets[2][9]<=0)
										{
										this.stageCleared=1;
										bossActive=0;
										victoryTimer=0;
										}
									}
									else
									{
										this.stageCleared=1;
										bossActive=0;
										victoryTimer=0;
									}
								}
							}
							else
							{
								if(targets==enemies)
								{
									targets[n][0]=0;
									addExplosion(targets[n][1],targets[n][2]-38,0);
									targets[n][2]=0;
									player[6]+=100;
								}
								else
								{
									// Bullets and boss shots in the band just vanish, with no
									// score.
									targets[n][0]=0;
								}
							}
						}	
					}
				}
			}
		}
	}

	private void hitTargets(int[][] targets) {
		int targetWidth=0;
		int targetHeight=0;
		int bulletWidth=0;
		// All bullets use the first bullet image's height.
		int bulletHeight=playerBullet1Image.getHeight();
		//set up bullet size
		int k=0;
		int bullet1Width=playerBullet1Image.getWidth();
		int bullet2Width=playerBullet2Image.getWidth();
		int bullet3Width=playerBullet3Image.getWidth();
		//set up target size
		int px=0,py=0,tx=0,ty=0;
		int maxX=0,minX=0,maxY=0,minY=0;
		// The hit width follows the current bullet level, while the damage below follows each
		// bullet's stored level.
		switch(player[4])
		{
		case 1:
			bulletWidth=bullet1Width;
			break;
		case 2:
			bulletWidth=bullet2Width;
			break;
		case 3:
			bulletWidth=bullet3Width;
			break;
		default:
			break;
		}
		if(playerBullets!=null&targets!=null)
		{
			for(k=0;k<playerBullets.length;k++)
			{
				for(int n=0;n<targets.length;n++)
				{
					if((targets[n][0]!=0)&&(playerBullets[k][0]!=0))
					{
						px=playerBullets[k][1];
						py=playerBullets[k][2];
						tx=targets[n][1];
						ty=targets[n][2];
						targetWidth=targets[n][4];
						targetHeight=targets[n][5];
						if(px<tx)
						{
							minX=px;
							maxX=tx+targetWidth;
						}
						else
						{
							minX=tx;
							maxX=px+bulletWidth;
						}
						if(py<ty)
						{
							minY=py;
							maxY=ty+targetHeight;
						}
						else
						{
							minY=ty;
							maxY=py+bulletHeight;
						}
						// Same overlap test as checkPlayerCollision; a bullet that hits disappears
						// and takes 10, 15 or 20 life by its level.
						if((minX+targetWidth+bulletWidth>=maxX)&(minY+bulletHeight+targetHeight>=maxY))
						{
							playerBullets[k][0]=0;//set bullets disappear
							switch(playerBullets[k][3])
							{
								case 1:
									targets[n][9]=targets[n][9]-10;
									break;
								case 2:
									targets[n][9]=targets[n][9]-15;
									break;
								case 3:
									targets[n][9]=targets[n][9]-20;
									break;
								default:break;
							}
						}
						// The life check runs for every active target against every active bullet,
						// and the kill clears column 0 so each kill scores once.
						if(targets==enemies)
						{
							if(targets[n][9]<=0)
							{
								player[6]+=100;
								addExplosion(targets[n][1],targets[n][2]-20,0);
								targets[n][0]=0;
								targets[n][2]=0;
								
							}
						}
						else if(targets==bosses)
						{
							// As in bombHits, level 2 clears only after boss rows 1 and 2 both
							// have no life left. Other levels clear on the first boss kill.
							if(targets[n][9]<=0)
							{
								targets[n][0]=0;
								addExplosion(targets[n][1],targets[n][2]-20,0);
								player[6]+=1000;
								if(level!=2||targets[1][9]<=0&&targets[2][9]<=0)
								{
								this.stageCleared=1;
								bossActive=0;
								victoryTimer=0;	
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	private void collectItems() {
		int n=0;
		int px,py,tx,ty;
		int maxX,minX,maxY,minY;
		// Items and the player use fixed boxes: items 15 by 15 and the player 22 by 30, so the
		// sums 37 and 45 are both sizes added together.
		if(items!=null&(player!=null))
		{
			for(n=0;n<items.length;n++)
			{
				if(player[2]!=0&items[n][0]!=0)
				{
					px=player[0];
					py=player[1];
					tx=items[n][1];
					ty=items[n][2];
					if(px<tx)
					{
						minX=px;
						maxX=tx+15;
					}
					else
					{
						minX=tx;
						maxX=px+22;
					}
					if(py<ty)
					{
						minY=py;
						maxY=ty+15;
					}
					else
					{
						minY=ty;
						maxY=py+30;
					}
					if((minX+37>=maxX)&(minY+45>=maxY))
					{
						items[n][0]=0;
						switch(items[n][4])
						{
						case 0:
							// Bullet level and bombs stop at 3; a capped pickup is still removed.
							if(player[4]<3)
								player[4]++;
							break;
						case 1:
							if(player[5]<3)
								player[5]++;
							break;
						case 2:
							player[6]=player[6]+500;
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Key codes -6 and -7 are the left and right soft keys as reported on the Nokia platform.
	 */
	protected void keyPressed(int keyCode) {		//one key as a fire key
		// While paused the left soft key resumes and the right one saves the score, frees the
		// images, resets the stage and returns to the menu; other keys fall through.
		if(paused){
			if(keyCode == -6){
				paused=false;
				dialogOpen=false;
				return;
			}
			else if(keyCode==-7){
				paused=false;
				dialogOpen=false;
				screen=1;
				saveScores();
				releaseImages();
				resetStage();
				screen=1;
				return;
			}
		}
		// Outside play the right soft key always returns to the menu, and the left one acts on the
		// selected menu entry.
		if(screen!=4)
		{
		if(keyCode ==-7){
			screen=1;
		}
		else if(screen==1&&keyCode==-6)
		{
			switch(selectedItem)
			{
			case 0:
				// Starting a game resets the player, sets level 1 and nulls enemies and bosses so
				// loadImages copies fresh rows from the level data on the next frame.
				screen=4;
				stageCleared=0;
				startImage=null;
				initPlayer();
				player[0]=getWidth()/2;//x
				player[1]=getHeight()/2;//y
				player[2]=0x1;//status
				player[3]=3;//lives
				player[4]=1;//bullet level
				player[5]=3;//bomb
				player[6]=0;//scores
				enemies=null;
				bosses=null;
				level=1;
				bossActive=0;
				ticks=0;
				textY=128;
				break;
			case 1:
				screen=2;
				break;
			case 2:
				screen=3;
				break;
			case 3:
				screen=5;
				break;
			case 4:
				// Exiting also stops the loop, since run checks running.
				display=null;
				running=false;
				thread=null;
				midlet.notifyDestroyed();
				break;
			default:
					break;
			}
		}
		}
		else
		{
			// In play the right soft key leaves only after game over; before that the left soft
			// key opens the pause dialog.
			if(keyCode ==-7&&gameOver)
			{
			if(screen==4)
			{
				screen=1;
				saveScores();
				resetStage();
				releaseImages();
			}
		}
			else if(keyCode ==-6&&!dialogOpen&&!gameOver)
			{
			if(screen==4)
			{
				dialogOpen=true;
			}
		}
			else if(dialogOpen)
			{
				handleDialogKey(keyCode);
				return;
			}
		}
		// Direction keys both set keyAction and change the fire rate, and on the menu up and down
		// move the selection with wrap-around: 0 minus one becomes 4.
		if (getGameAction(keyCode) ==UP) {
			keyAction=1;
			fireRate=7;
			if(screen==1)
			{
				selectedItem--;
				if(selectedItem<0)
				{
					selectedItem=menuItems.length-1;
				}
			}
		}
		if (getGameAction(keyCode) ==DOWN) {
			keyAction=2;
			fireRate=3;
			if(screen==1)
			{
				selectedItem++;
				if(selectedItem>menuItems.length-1)
				{
					selectedItem=0;
				}
			}
		} 
		if(getGameAction(keyCode) == LEFT) {
			keyAction=3;
		} 
		if (getGameAction(keyCode) ==RIGHT) {
			keyAction=4;
		} 
		if(keyCode==Canvas.KEY_NUM3)
		{
			keyAction=5;
			// A bomb needs at least one left; dropBomb stores the count before this decrement.
			if(screen==4&&player[5]<=3&&player[5]>0)
			{
				dropBomb();
				player[5]--;
			}
		}
		if(getGameAction(keyCode) == FIRE) {
			keyAction=7;
			// On the menu the fire key acts like the left soft key and repeats the same start-game
			// reset.
			if(screen==1)
			{
				switch(selectedItem)
				{
				case 0:
					screen=4;
					initPlayer();
					stageCleared=0;
					player[0]=getWidth()/2;//x
					player[1]=getHeight()/2;//y
					player[2]=0x1;//status
					player[3]=3;//lives
					player[4]=1;//bullet level
					player[5]=3;//bomb
					player[6]=0;//scores
					enemies=null;
					bosses=null;
					level=1;
					bossActive=0;
					ticks=0;
					textY=128;
					break;
				case 1:
					screen=2;
					break;
				case 2:
					screen=3;
					break;
				case 3:
					screen=5;
					break;
				case 4:
					display=null;
					running=false;
					thread=null;
					midlet.notifyDestroyed();
					break;
				default:
						break;
				}
			}
			else if(screen==4)
			{
				// On the play screen each press toggles auto-fire on or off.
				if(!firing)
				{
					firing=true;
				}
				else if(firing)
				{
					firing=false;
				}
			}
		} 
	}

	protected void keyReleased(int keyCode) {
		// Releasing any direction stops all movement, even if another key is still held, and up or
		// down restores the default fire rate.
		if (getGameAction(keyCode) ==UP) {
			keyAction=0;
			fireRate=4;
		} 
		if (getGameAction(keyCode) ==DOWN) {
			keyAction=0;
			fireRate=4;
		} 
		if(getGameAction(keyCode) == LEFT) {
			keyAction=0;
		} 
		if (getGameAction(keyCode) ==RIGHT) {
			keyAction=0;
		} 
		if(getGameAction(keyCode) == GAME_A) {
			keyAction=0;
		} 
		if (getGameAction(keyCode) ==GAME_B) {
			keyAction=0;
		} 
		if(getGameAction(keyCode) == FIRE) {
			keyAction=0;
		} 
	}
	
	
	private void nextLevel() {
		// The level stops at 4, and clearing level 4 ends the game through gameOver in paint and
		// drawStageClear.
		this.stageCleared=0;
		if(level<4)
		level++;
		ticks=0;
	}

	private void moveEnemyBullets() {
		int n=0;
		if(enemyBullets!=null)
		{
		for(n=0;n<enemyBullets.length;n++)
		{
			if(enemyBullets[n][0]!=0)
			{
				// Each frame a bullet drops 4 pixels and types 1 and 3 also move 3 pixels left or
				// right.
				switch(enemyBullets[n][3])
				{
				case 1:
					enemyBullets[n][1]=enemyBullets[n][1]-3;
					enemyBullets[n][2]=enemyBullets[n][2]+4;
					break;
				case 2:
					enemyBullets[n][2]=enemyBullets[n][2]+4;
					break;
				case 3:
					enemyBullets[n][1]=enemyBullets[n][1]+3;
					enemyBullets[n][2]=enemyBullets[n][2]+4;
					break;
				default:
					break;
				}
				// Bullets leaving any edge go inactive; their rows are dropped at the next rebuild
				// in addEnemyBullets.
				if(enemyBullets[n][1]<0||enemyBullets[n][1]>getWidth()||enemyBullets[n][2]<0||enemyBullets[n][2]>getHeight())
				{
					enemyBullets[n][0]=0;
				}
			}
		}
		}
	}


	private void moveEnemies() {
		// Needs enemies to be filled, which initEnemies does from enemyData before play.
		for(int i=0;i<enemies.length;i++)
		{
			if(enemies[i][0]==1)
			{
				switch(enemies[i][3])
				{
				// Type 1 drops 4 pixels per frame until three quarters of the height, then moves
				// right until past three quarters of the width, then climbs back up.
				case 1:
					if(enemies[i][2]<getHeight()*3/4&&enemies[i][1]<getWidth()*3/4)
					enemies[i][2]=enemies[i][2]+4;
					else if(enemies[i][2]>=getHeight()*3/4&&enemies[i][1]<=getWidth()*3/4)
						enemies[i][1]=enemies[i][1]+4;
					else if(enemies[i][1]>getWidth()*3/4)
						enemies[i][2]=enemies[i][2]-4;
					break;
				case 2:
					enemies[i][2]=enemies[i][2]+3;
					break;
				case 3:
					// This type compares y with a third of the screen width to choose between 2
					// and 3 pixels per frame.
					if(enemies[i][2]<getWidth()*1/3)
						enemies[i][2]=enemies[i][2]+2;
					else
						enemies[i][2]=enemies[i][2]+3;
					break;
				// There is no break, so this type also gets the 5-pixel drop below: left of centre
				// it moves 1 right and 7 down per frame, otherwise 5 down.
				case 4:
					if(enemies[i][1]<getWidth()/2)
					{
						enemies[i][1]=enemies[i][1]+1;
						enemies[i][2]=enemies[i][2]+2;
					}
				default:
					enemies[i][2]=enemies[i][2]+5;
					break;
				}
				// An enemy leaving the screen goes inactive with y reset to 0 and a new x, 20 for
				// rows 0 to 3 and 0 to 139 for the rest, so activateEnemies can wake the row
				// again.
				if(enemies[i][2]<0||enemies[i][2]>getHeight()||enemies[i][1]<0||enemies[i][1]>getWidth())
				{
					enemies[i][2]=0;
					enemies[i][0]=0;
					if(i>3){
					int x=Math.abs(new Random().nextInt())%140;
					enemies[i][1]=x;
					}
					else
					{
					int x=20;
					enemies[i][1]=x;
					}
				}
				// Every active enemy except type 1 fires from the middle of its bottom edge,
				// subject to the random check in addEnemyBullets.
				if(enemies[i][3]!=1&&enemies[i][0]!=0)
				{addEnemyBullets(enemies[i][1]+enemies[i][4]/2,enemies[i][2]+enemies[i][5]);}
			}	
		}
	}

	
	
	private void moveBombs(){
		int n=0;
		if(bombs!=null)
		{
		for(n=0;n<bombs.length;n++)
		{
			if(bombs[n][0]!=0)
			{
				// A bomb rises 4 pixels per frame from the bottom until it is one screen height
				// above the top, so it crosses the screen twice over before it goes inactive.
				if(bombs[n][2]>=0-getHeight())
				{
					bombs[n][2]=bombs[n][2]-4;
				}
				else if(bombs[n][2]<0-getHeight())
				{
					bombs[n][0]=0;
				}
			}
		}
		}
	}

	private void moveBosses() {
		int n=0;
		if(bosses!=null)
		{
		for(n=0;n<bosses.length;n++)
		{
			if(bosses[n][0]!=0)
			{
				// Turning happens when x is below 10 or when the boss's right edge passes the
				// screen edge.
				if(bosses[n][1]<10)
				{
					bossDirection=0;
				}
				else if(bosses[n][1]>getWidth()-bosses[n][4])
				{
					bossDirection=1;
				}
				if(bossDirection==0)
				{
					// The boss drifts a random 0 to 9 pixels right or 0 to 5 pixels left each
					// frame.
					int x=Math.abs(new Random().nextInt())%10;
					bosses[n][1]+=x;
				}
				else if(bossDirection==1)
				{
					int x=Math.abs(new Random().nextInt())%6;
					bosses[n][1]-=x;
				}
			// Odd boss types fire aimed volleys through addBossShots with an interval of 20 minus
			// twice the row index; even types fire spread volleys, whose y is lowered by twice the
			// row index.
			if(bosses[n][3]%2==1)
				addBossShots(bosses[n][1]+20,bosses[n][2]+20,(20-n*2));
			else if(bosses[n][3]%2==0)
				addSpreadShots(bosses[n][1]+20,bosses[n][2]+20-n*2);
			}
		}
		}
	}


	
	private void moveBossShots() {
		int i=0;
		if(bossShots!=null){
		for(i=0;i<bossShots.length;i++)
		{
			if(bossShots[i][0]!=0)
			{
				// With column 3 at 0, 1 or 2 the sideways step is -2, -1 or 0: column 5 at 0
				// subtracts it (0 moves 2 right) and 1 adds it (0 moves 2 left), while y grows by
				// column 4.
				switch(bossShots[i][5])
				{
				case 0:
					bossShots[i][1]=bossShots[i][1]-(bossShots[i][3]-2);
					bossShots[i][2]=bossShots[i][2]+bossShots[i][4];
					break;
				case 1:
					bossShots[i][1]=bossShots[i][1]+(bossShots[i][3]-2);
					bossShots[i][2]=bossShots[i][2]+bossShots[i][4];
					break;
				default:
					break;
				}
				// Only the side and bottom edges are checked since these shots only move down.
				if(bossShots[i][1]<0||bossShots[i][1]>getWidth()||bossShots[i][2]>getHeight())
				{
					bossShots[i][0]=0;
				}
			}
		}
		}
	}

	private void moveSpreadShots() {
		int i=0;
		if(spreadShots!=null)
		{
		for(i=0;i<spreadShots.length;i++)
		{
			if(spreadShots[i][0]!=0)
			{
				// Steps by row index modulo 5: (-2,3), (-1,4), (0,5), (2,3) and (1,4) for x and y.
				switch(i%5)
				{
				case 0:
					spreadShots[i][1]=spreadShots[i][1]-2;
					spreadShots[i][2]=spreadShots[i][2]+3;
					break;
				case 1:
					spreadShots[i][1]--;
					spreadShots[i][2]=spreadShots[i][2]+4;
					break;
				case 2:
					spreadShots[i][1]=spreadShots[i][1]-0;
					spreadShots[i][2]=spreadShots[i][2]+5;
					break;
				case 3:
					spreadShots[i][1]=spreadShots[i][1]+2;
					spreadShots[i][2]=spreadShots[i][2]+3;
					break;
				case 4:
					spreadShots[i][1]++;
					spreadShots[i][2]=spreadShots[i][2]+4;
					break;
				default:
					break;
				}
				if(spreadShots[i][1]<0||spreadShots[i][1]>getWidth()||spreadShots[i][2]>getHeight())
				{
					spreadShots[i][0]=0;
				}
			}
		}
		}
	}

	private void moveItems()
	{
		int n=0;
		if(items!=null)
		{
		for(n=0;n<items.length;n++)
		{
			// Items fall 2 pixels per frame and go inactive once below the bottom edge.
			if(items[n][2]>getHeight())
			{
				items[n][0]=0;
			}
			else
			{
				items[n][2]=items[n][2]+2;
			}
		}
		}
	}
	
				
	private void updatePlayerBullets() {
		if(firing)
		{
			// The spawn point moves left as the bullet level rises: 4, 2 or 0 pixels from the
			// player's x.
			switch(player[4])
			{
			case 1:
				addPlayerBullet(player[0]+4,player[1]);
				break;
			case 2:
				addPlayerBullet(player[0]+2,player[1]);
				break;
			case 3:
				addPlayerBullet(player[0],player[1]);
				break;
			default:
				break;
			}
		}
			if(playerBullets!=null)
			{
			int n=0;
			for(n=0;n<playerBullets.length;n++)
			{
				if(playerBullets[n][0]!=0)
				{
					// Level 1 bullets climb 6 pixels per frame, levels 2 and 3 climb 8; a bullet
					// above the top goes inactive.
					switch(playerBullets[n][3])
					{
					case 1:
						playerBullets[n][2]=playerBullets[n][2]-6;
						break;
					case 2:
						playerBullets[n][2]=playerBullets[n][2]-8;
						break;
					case 3:
						playerBullets[n][2]=playerBullets[n][2]-8;
						break;
					default:
						break;
					}
					if(playerBullets[n][2]<0)
					{
						playerBullets[n][0]=0;
					}
				}
			}
			}
	}

	private void movePlayer() {
		switch(keyAction)
		{
		// Steps are 4 pixels; the bottom and right limits keep 20 pixels of room, and the checks
		// happen before the step, so a step can end a little past the top or left edge.
		case 0:
			break;
		case 1:
			if(player[1]>0)
				player[1]=player[1]-4;
			break;
		case 2:
			if(player[1]<getHeight()-20)
				player[1]=player[1]+4;
			break;
		case 3:
			if(player[0]>0)
				player[0]=player[0]-4;
			break;
		case 4:
			if(player[0]<getWidth()-20)
				player[0]=player[0]+4;
			break;
		default:
			break;
		}
	}
	
	
	public void paint(Graphics g){
		// Clears to black first, since each screen draws over the whole frame.
		g.setColor(0,0,0);
		g.fillRect(0,0,getWidth(),getHeight());//clear to black
		switch(screen)
		{
		case 0:
			loadLogo();
			drawLogo(g);
			// The logo screen lasts until tick 40, then frees its images and shows the menu.
			if(ticks==40)
			{
				logoImage=null;
				boxImage=null;
				screen=1;
			}
			break;
		case 1:
			loadStartImage();
			drawMenu(g);
			break;
		case 2:
			drawHelp(g);
			break;
		case 3:
			drawRanking(g);
			break;
		case 4:
			// Images load first because every draw below reads them.
			loadImages();
			if(!dialogOpen)
			spawnItems();
			drawBackground(g);
			drawHud(g);
			// drawExplosions advances the animation each time it runs, and paint calls it twice
			// per frame.
			drawExplosions(g);
			drawDeathEffects(g);
			if(player!=null&&player[3]>0)
			{
				if(stageCleared==1)
				{
					// Clearing level 4 ends the game; lower levels play the stage-clear sequence.
					if(this.level==4)
					gameOver=true;
					drawStageClear(g);
				}
				else{
					// Enemies still wake while the dialog is open, but nothing moves, and
					// collisions below are skipped too.
					activateEnemies();
					if(!dialogOpen){
					moveEnemies();
					moveEnemyBullets();
					moveBossShots();
					moveSpreadShots();
					moveBosses();
					moveItems();
					updatePlayerBullets();
					moveBombs();
					}
					drawEnemies(g);
					drawEnemyBullets(g);
					drawPlayerBullets(g);
					// Runs after the moves, so new bosses move from the next frame on.
					spawnBoss();
					drawBossShots(g);
					drawSpreadShots(g);
					drawItems(g);
					collectItems();
					drawBosses(g);
					if(!dialogOpen){
					hitTargets(enemies);
					hitTargets(bosses);
					bombHits(bosses);
					bombHits(enemies);
					bombHits(enemyBullets);
					bombHits(bossShots);
					bombHits(spreadShots);
					}
					drawExplosions(g);
					drawBombs(g);
					// During a respawn the player cannot be hit and drawRespawn moves and draws
					// the player instead.
					if(!respawning)
					{
						if(!dialogOpen)
						movePlayer();
						if(stageCleared==0)
						drawPlayer(g);
						if(!dialogOpen)
						{
						checkPlayerCollision(spreadShots);
						checkPlayerCollision(enemyBullets);
						checkPlayerCollision(bossShots);
						checkPlayerCollision(enemies);
						checkPlayerCollision(bosses);
						}
					}
					else
					{
						if(!dialogOpen)
							drawRespawn(g);

					}
			}}
			else
			{
				// Lives at zero end the game here, which lets the right soft key return to the
				// menu.
				gameOver=true;
				drawGameOver(g);
			}
			// The pause text has priority over the dialog, and the menu label shows only during
			// normal play.
			if(paused)
			{
				drawPauseMenu(g);
			}
			else if(dialogOpen)
			{
				drawPauseDialog(g);
			}
			else if(!dialogOpen&&!gameOver)
			{
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString("菜单",0,getHeight()-12,0);
			}
			break;
		case 5:
			drawContact(g);
			break;
		default:
			break;
		}
	}
	
	private void drawContact(Graphics g) {
		StringBuffer[] contacts={
				new StringBuffer("示例公司 互联网世界"),
				new StringBuffer("时尚魅力 真我在线"),
				new StringBuffer("www.game.example"),
				new StringBuffer("客服电话"),
				new StringBuffer("010-55501234"),
				new StringBuffer("客服E-mail"),
				new StringBuffer("service@game.example"),
		};
		// Lines go down 15 pixels each on a dark red background, with the back label at the bottom
		// right.
		int y=0;
		g.setColor(65,0,0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(255,255,255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		for(int i=0;i<contacts.length;i++)
		{
			g.drawString(contacts[i].toString(),5,y,0);
			y+=15;
		}
		g.drawString("返回",getWidth()-24,getHeight()-12,0);
	}

	private void drawEnemies(Graphics g) {
		for(int i=0;i<enemies.length;i++)
		{
			if(enemies[i][0]==1){
				// Even types use the first enemy image and odd types the second.
				switch(enemies[i][3]%2)
				{
				case 0:
					g.drawImage(enemy1Image, enemies[i][1], enemies[i][2], 0);
					break;
				case 1:
					g.drawImage(enemy2Image, enemies[i][1], enemies[i][2], 0);
					break;
				default:
					break;
				}
			}			
		}
	}

	private void drawEnemyBullets(Graphics g) {
		int i=0,j=0;
		if(enemyBullets!=null){
		for(i=0;i<enemyBullets.length;i++)
		{
			// Each active bullet is drawn with the same image once for every enemy row of type 1
			// or 2, active or not, all at the same spot; with no such row it is not drawn.
			for(j=0;j<enemies.length;j++)
			{
				if(enemyBullets[i][0]!=0)
				{
					switch(enemies[j][3])
					{
					case 1:
						g.drawImage(bullet2Image,enemyBullets[i][1],enemyBullets[i][2], 0);
						break;
					case 2:
						g.drawImage(bullet2Image,enemyBullets[i][1],enemyBullets[i][2], 0);
						break;
					default:
						break;
					}
				}
			}		
		}
		}
	}
	private void drawBackground(Graphics g) {
		// Two copies of the background, one screen height apart, tile the screen: with height 208
		// and offset 50 they sit at y 50 and -158.
		g.drawImage(backgrounds[level-1], 0, scrollY1, 0);
		g.drawImage(backgrounds[level-1], 0, scrollY2-getHeight(), 0);
		// Scrolling stops while the dialog is open.
		if(!dialogOpen){
		scrollY1+=1;
		scrollY2+=1;}
		if(scrollY1>=getHeight())
		{
			scrollY1=0;
		}
		if(scrollY2>=getHeight())
		{
			scrollY2=0;
		}
		
	}
	
	private void drawBombs(Graphics g)
	{
		int k=0;
		if(bombs!=null){
		for(k=0;k<bombs.length;k++)
		{
			if(bombs[k][0]!=0)
			{
				g.drawImage(boomImage, bombs[k][1], bombs[k][2],0);
			}
		}
		}
	}
	
	private void drawExplosions(Graphics g) {
		int k=0;
		// The explosion image is a strip of five frames; each frame clips to one frame's area and
		// shifts the image left by frame times width.
		int width=bombImage.getWidth()/5;
		int height=bombImage.getHeight();
		clipped=false;
		if(explosions!=null){
		for(k=0;k<explosions.length;k++)
		{
			if(explosions[k][0]==1)
			{
				if(explosions[k][3]==0)
				{
					g.setClip(explosions[k][1],explosions[k][2], width, height);
					g.drawImage(bombImage, explosions[k][1], explosions[k][2], 0);
					clipped=true;
				}
				else if(explosions[k][3]==1)
				{
					g.setClip(explosions[k][1], explosions[k][2], width, height);
					g.drawImage(bombImage, explosions[k][1]-width, explosions[k][2], 0);
					clipped=true;
				}
				else if(explosions[k][3]==2)
				{
					g.setClip(explosions[k][1], explosions[k][2], width, height);
					g.drawImage(bombImage, explosions[k][1]-2*width, explosions[k][2], 0);
					clipped=true;
				}
				else if(explosions[k][3]==3)
				{
					g.setClip(explosions[k][1], explosions[k][2], width, height);
					g.drawImage(bombImage, explosions[k][1]-3*width, explosions[k][2] , 0);
					clipped=true;
				}
				else if(explosions[k][3]==4)
				{
					g.setClip(explosions[k][1],explosions[k][2],width,height);
					g.drawImage(bombImage, explosions[k][1]-4*width, explosions[k][2], 0);
					clipped=true;
				}
				// The frame advances when the counter is 0, 4, 8 and 12, reaching frame 4 at
				// counter 12; at counter 13 the row ends, so each explosion lasts 14 calls.
				if(explosions[k][4]%4==0)
				{
					explosions[k][3]++;
				}
				else{
					if(explosions[k][3]==4)
					{
						// Type 1 marks a boss kill, and ending it removes every boss shot and
						// spread shot at once.
						if(explosions[k][5]==1)
						{
							bossShots=null;
							spreadShots=null;
						}
						explosions[k][0]=0;
					}
				}
				explosions[k][4]++;
			}
		}
		if(clipped){
			g.setClip(0, 0, getWidth(), getHeight());
		}
		}
	}
	
	private void drawDeathEffects(Graphics g) {
		int k=0;
		int width=bombImage.getWidth()/5;
		int height=bombImage.getHeight();
		clipped=false;
		if(deathEffects!=null){
		for(k=0;k<deathEffects.length;k++)
		{
			if(deathEffects[k][0]==1)
			{
				if(deathEffects[k][3]==0)
				{
					g.setClip(deathEffects[k][1],deathEffects[k][2], width, height);
					g.drawImage(bombImage, deathEffects[k][1], deathEffects[k][2], 0);
					clipped=true;
				}
				else if(deathEffects[k][3]==1)
				{
					g.setClip(deathEffects[k][1], deathEffects[k][2], width, height);
					g.drawImage(bombImage, deathEffects[k][1]-width, deathEffects[k][2], 0);
					clipped=true;
				}
				else if(deathEffects[k][3]==2)
				{
					g.setClip(deathEffects[k][1], deathEffects[k][2], width, height);
					g.drawImage(bombImage, deathEffects[k][1]-2*width, deathEffects[k][2], 0);
					clipped=true;
				}
				else if(deathEffects[k][3]==3)
				{
					g.setClip(deathEffects[k][1], deathEffects[k][2], width, height);
					g.drawImage(bombImage, deathEffects[k][1]-3*width, deathEffects[k][2], 0);
					clipped=true;
				}
				else if(deathEffects[k][3]==4)
				{
					g.setClip(deathEffects[k][1],deathEffects[k][2],width,height);
					g.drawImage(bombImage, deathEffects[k][1]-4*width, deathEffects[k][2], 0);
					clipped=true;
				}
				if(deathEffects[k][4]%4==0)
				{
					deathEffects[k][3]++;
					
				}
				else{
					// Ending a death effect places the player at the bottom centre and starts the
					// respawn sequence.
					if(deathEffects[k][3]==4)
					{
						deathEffects[k][0]=0;
						player[0]=getWidth()/2;
						player[1]=getHeight();
						respawning=true;
						respawnTimer=0;
					}
				}
				deathEffects[k][4]++;
			}
		}
		if(clipped){
			g.setClip(0, 0, getWidth(), getHeight());
		}
		}
	}
	
	
	private void drawBosses(Graphics g) {
		int n=0;
		if(bosses!=null)
		{
		for(n=0;n<bosses.length;n++)
		{
			if(bosses[n][0]!=0)
			{
				switch(bosses[n][3])
				{
				case 5:
					g.drawImage(boss1Image, bosses[n][1], bosses[n][2],0);
					break;
				case 6:
					// Type 6 uses the first of its two images only when column 7 is exactly 10.
					if(bosses[n][7]==10)
						g.drawImage(boss2Image, bosses[n][1], bosses[n][2],0);
					else
						g.drawImage(boss3Image, bosses[n][1], bosses[n][2],0);
					break;
				case 7:
					g.drawImage(boss4Image, bosses[n][1], bosses[n][2],0);
					break;
				case 8:
					g.drawImage(boss5Image, bosses[n][1], bosses[n][2],0);
					break;
				default:
					break;
				}
			}
		}
		}
	}

	private void drawBossShots(Graphics g) {
		int i=0,j;
		if(bossShots!=null)
		{
		for(i=0;i<bossShots.length;i++)
		{
			// Each shot is drawn once per active boss, with the image picked by that boss's type.
			for(j=0;j<bosses.length;j++)
			{
				if((bossShots[i][0]!=0)&&(bosses[j][0]!=0))
				{
					switch(bosses[j][3])
					{
					case 5:
						g.drawImage(bullet3Image, bossShots[i][1], bossShots[i][2], 0);
						break;
					case 6:
						g.drawImage(bullet4Image, bossShots[i][1], bossShots[i][2], 0);
						break;
					case 7:
						g.drawImage(bullet5Image, bossShots[i][1],bossShots[i][2], 0);
						break;
					case 8:
						g.drawImage(bullet6Image, bossShots[i][1],bossShots[i][2], 0);
						break;
					default:
						break;
					}
				}
			}
		}
		}
	}

	private void drawSpreadShots(Graphics g) {
		int i=0,j=0;
		if(spreadShots!=null)
		{
		for(i=0;i<spreadShots.length;i++)
		{
			for(j=0;j<bosses.length;j++)
			{
				if((spreadShots[i][0]!=0)&&(bosses[j][0]!=0))
				{
					// Types 5, 6, 8 and 9 have images here; shots of any other type are not drawn.
					switch(bosses[j][3])
					{
					case 5:
						g.drawImage(bullet3Image, spreadShots[i][1], spreadShots[i][2], 0);
						break;
					case 6:
						g.drawImage(bullet4Image, spreadShots[i][1], spreadShots[i][2], 0);
						break;
					case 8:
						g.drawImage(bullet5Image, spreadShots[i][1],spreadShots[i][2], 0);
						break;
					case 9:
						g.drawImage(bullet6Image, spreadShots[i][1],spreadShots[i][2], 0);
						break;
					default:
						break;
					}
				}
			}
		}
		}
	}
	
	private void drawPauseMenu(Graphics g){
		g.setColor(0xffffff);
		g.drawString("游戏暂停",getWidth()/2-24,getHeight()/2-8,0);
		g.drawString("继续",0,getHeight()-12,0);
		g.drawString("返回",getWidth()-24,getHeight()-12,0);
	}

	
	
	
	private void drawItems(Graphics g) {
		int n=0;
		// The item image holds three frames side by side, one per item type, picked by clipping
		// and shifting as in drawExplosions.
		int width=goodsImage.getWidth()/3;
		int height=goodsImage.getHeight();
		if(items!=null){
		for(n=0;n<items.length;n++){
			if(items[n][0]!=0){
				switch(items[n][4])
				{
				case 0:
					g.setClip(items[n][1],items[n][2],width,height);
					g.drawImage(goodsImage, items[n][1], items[n][2], 0);
					break;
				case 1:
					g.setClip(items[n][1],items[n][2],width,height);
					g.drawImage(goodsImage,items[n][1]-width, items[n][2], 0);
					break;
				case 2:
					g.setClip(items[n][1],items[n][2],width,height);
					g.drawImage(goodsImage, items[n][1]-2*width, items[n][2], 0);
					break;
				default:
					break;
				}
			}
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}	
	}
	
	

	private void drawHelp(Graphics g) {
		StringBuffer[] help={
				new StringBuffer("具有超能力的少年,运用"),
				new StringBuffer("自己的超能力,击败邪恶"),
				new StringBuffer("势力拯救世界"),
				new StringBuffer("方向键:控制主角移动"),
				new StringBuffer("数字键5:发射子弹"),
				new StringBuffer("数字键3:特殊攻击"),
				new StringBuffer("物品加火力 特技 分数"),
				new StringBuffer("右键返回 左键确认"),
		};
		int px=30;
		int py=0;
		int px1=0;
		int py1=12;
		g.setColor(65,0,0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(255,255,255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("帮助信息", px, py, 0);
		for(int i=0;i<help.length;i++)
		{
			g.drawString(help[i].toString(),px1,py1,0);
			py1+=13;
			// Adds 2 extra pixels after the third line of text.
			if(i==2)
			py1+=2;
		}
		g.drawString("返回",getWidth()-24,getHeight()-12,0);		
	}
	
	private void drawLogo(Graphics g) {
		g.setColor(255,255,255);//white background
		g.fillRect(0,0,getWidth(),getHeight());
		// The first image shows for ticks 1 to 19 and the second through tick 40, centred at half
		// the width on both axes.
		if(ticks>0&&ticks<20)
		g.drawImage(logoImage, getWidth()/2,getWidth()/2, Graphics.HCENTER|Graphics.VCENTER);
		else if(ticks<=40)
			g.drawImage(boxImage, getWidth()/2,getWidth()/2, Graphics.HCENTER|Graphics.VCENTER);
	}

	private void drawHud(Graphics g) {
		int x=0,y=0,lives=player[3];
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(255,0,0);
		g.drawString("生命 "+lives, x, y, 0);
		g.setColor(0,0,255);
		// The life, bomb and score labels sit at x 0, 35 and 70 on the top line.
		g.drawString("特技 "+player[5], x+35, y, 0);
		g.setColor(0,255,0);
		g.drawString("分数 "+player[6], x+70, y, 0);							
	}

	private void drawPauseDialog(Graphics g) {
		// The dialog is 100 by 60 and centred on the screen.
		int px=getWidth()/2-50;
		int py=getHeight()/2-30;
		int dialogWidth=100;
		int dialogHeight=60;
		g.setColor(100,0,255);
		g.fillRoundRect(px,py,dialogWidth,dialogHeight,10,10);
		g.setColor(200,200,200);
		g.drawString("回主菜单", px+15,py+10,0);
		g.drawString("继续游戏", px+15,py+35,0);
		// Both entries are first drawn grey, then the selected one is drawn again in green on top.
		g.setColor(0,255,0);
		switch(pauseSelection)
		{
		case 1:
			g.drawString("回主菜单", px+15,py+10,0);
			break;
		case 2:
			g.drawString("继续游戏", px+15,py+35,0);
			break;
		default:break;
		}
		g.setColor(0xffffff);
		g.drawString("确定",0,getHeight()-12,0);
	}

	
	private void drawPlayerBullets(Graphics g) {
		if(playerBullets!=null){
		for(int i=0;i<playerBullets.length;i++)
		{
			if(playerBullets[i][0]!=0)
			{
				// Every bullet is drawn with the image of the current bullet level, not its stored
				// level.
				switch(player[4])
				{
				case 1:
					g.drawImage(playerBullet1Image, playerBullets[i][1], playerBullets[i][2], 0);
					break;
				case 2:
					g.drawImage(playerBullet2Image, playerBullets[i][1], playerBullets[i][2], 0);
					break;
				case 3:
					g.drawImage(playerBullet3Image, playerBullets[i][1], playerBullets[i][2], 0);
					break;
				default:
					break;
				}
			}
		}
		}
	}

	private void drawRanking(Graphics g) {
		g.setColor(100,50,50);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("排行榜", 35, 0, 0);
		g.drawString("名次", 0, 25, 0);
		g.drawString("得分", 80, 25, 0);
		for(int i=0,j=45;i<5;i++)
		{
			// The list stops at the first empty score, so scores after a zero are not shown.
			if(highScores[i]!=0)
			{
				g.drawString(String.valueOf(i+1),10,j,0);
				g.drawString(String.valueOf(highScores[i]),80,j,0);
			j+=15;
			}
			else
			{
				break;
			}
		}
		g.drawString("返回",getWidth()-23,getHeight()-12,0);
	}
	
	private void drawMenu(Graphics g) {
			g.setColor(255,255,255);
			g.drawImage(startImage, 0, 0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Only the selected entry's label is shown, over the start image.
			g.drawString(menuItems[selectedItem].toString(),42,100, 0);
			g.drawString("选择",0,getHeight()-12,0);	
	}
	
	private void drawPlayer(Graphics g) {
		int px,py;
		int width=playerImage.getWidth()/4;
		int height=playerImage.getHeight();
		if(player[2]!=0){
		// The sprite strip holds four frames: 0 for idle, up and other keys, 1 for down, 2 for
		// left and 3 for right.
		switch(keyAction)
		{
		case 2:
			px=player[0];
			py=player[1];
			g.setClip(px,py,width,height);
			g.drawImage(playerImage, px-width, py, 0);
			break;
		case 3:
			px=player[0];
			py=player[1];
			g.setClip(px,py,width,height);
			g.drawImage(playerImage, px-2*width, py, 0);
			break;
		case 4:
			px=player[0];
			py=player[1];
			g.setClip(px,py,width,height);
			g.drawImage(playerImage, px-3*width, py, 0);
			break;
		default:
			px=player[0];
			py=player[1];
			g.setClip(px,py,width,height);
			g.drawImage(playerImage, px, py, 0);
			break;
		}
		g.setClip(0, 0, getWidth(), getHeight());
		}
	}

	private void handleDialogKey(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
		// Up and down only switch between the two entries; the repaint is queued before the
		// change, and the loop repaints on the next frame anyway.
		case UP:
			if(pauseSelection==2)
			{
					repaint();
						pauseSelection--;
			}
			break;
		case DOWN:
			if(pauseSelection==1)
			{
					repaint();
						pauseSelection++;
			}
			break;
		default:break;
		}
		if(keyCode==-6)
		{
			switch(pauseSelection)
			{
			// Return to the menu: save the score, free the images and reset the stage so the next
			// game starts clean.
			case 1:
				saveScores();
				releaseImages();
				resetStage();
				screen=1;
				break;
			case 2:
				// Continue: the selection goes back to the first entry and the dialog closes.
				pauseSelection=1;
				break;
			default:break;
			}
			dialogOpen=false;
		}
	}
		private void packScores() {		
		int n=0;
		scoreBytes=new byte[15];//3*5
		// Reverses loadScores: 12345 becomes bytes 1, 23, 45. The first byte holds score/10000, so
		// a score keeps its value only while that quotient fits in a byte.
		for(int i=0;i<5&&highScores[i]!=0;i++)
		{
			scoreBytes[n]=(byte)(highScores[i]/10000);
			n++;
			scoreBytes[n]=(byte)((highScores[i]%10000)/100);
			n++;
			scoreBytes[n]=(byte)(highScores[i]%100);
			n++;
		}
	}
	
	
	private void insertScore() {
		int i=0;
		int displaced=0;
		int n=0;
		int[] shifted=null;
		for(i=0;i<5;i++)
		{
			// Scans down the sorted list and inserts at the first slot whose score is not above
			// the player's; an equal score goes in front of the existing one.
			if(player[6]<highScores[i])
			{
				continue;
			}
			else
			{
				displaced=highScores[i];
				highScores[i]=player[6];
				// With two or more places after i, the displaced score and entries i+1 to 3 go
				// into shifted. They are then written back one slot lower, and the old index 4
				// falls off.
				if((4-i)>1)
				{
					// Example: [900,500,300,0,0] with 600 puts 600 at index 1 and shifts 500 and
					// 300 down, giving [900,600,500,300,0].
					shifted=new int[4-i];
					shifted[0]=displaced;
					n=1;
					for(int j=i+1;j<4;j++)
					{
						shifted[n]=highScores[j];
						n++;
					}
					n=0;
					for(int j=i+1;j<5;j++)
					{
						highScores[j]=shifted[n];
						n++;
					}
				}
				else if((4-i)==1)
				{
					highScores[4]=displaced;
				}
				break;
			}
		}
	}
	
	
	public void run() {
		
		while(running)
		{
			// ticks stays still while the dialog is open, so every tick-based schedule waits too.
			if(!dialogOpen){
			ticks++;
			}
			long starting=0;
			long elapsed=0;
			int delay=85;
			starting=System.currentTimeMillis();
			// serviceRepaints blocks until paint returns, so each frame's game logic finishes
			// before the frame time is measured.
			repaint(0, 0, getWidth(), getHeight());
			serviceRepaints();
			elapsed=System.currentTimeMillis()-starting;
			// Frames target 85 ms; a frame that takes longer starts the next one at once, with no
			// catch-up.
			if(elapsed<delay)
			{
				try {
					Thread.sleep(delay-elapsed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void releaseImages() {
			// Nulling enemy1Image is what makes loadImages reload everything, including the next
			// level's background and boss; the logo and start images are not touched here.
			enemy1Image=null;
			enemy2Image=null;
			bullet1Image=null;
			bullet2Image=null;
			bullet3Image=null;
			bullet4Image=null;
			bullet5Image=null;
			bullet6Image=null;
			playerImage=null;
			playerBullet1Image=null;
			playerBullet2Image=null;
			playerBullet3Image=null;
			goodsImage=null;
			bombImage=null;
			backgrounds[0]=null;
			boss1Image=null;
			backgrounds[1]=null;
			boss2Image=null;
			boss3Image=null;
			backgrounds[2]=null;
			boss4Image=null;
			backgrounds[3]=null;
			boss5Image=null;
			boomImage=null;
			
	}

	private void drawRespawn(Graphics g) {
		int px,py;
		int width=playerImage.getWidth()/4;
		int height=playerImage.getHeight();
		// The timer increments first, so frames 1 to 19 lift the player 57 pixels from the bottom
		// with firing forced off; after that the keys move it again.
		respawnTimer++;
		if(respawnTimer<20)
		{
			firing=false;
			player[1]=player[1]-3;
		}
		else
		{
			movePlayer();
		}
		// At frame 40 the player can be hit again and the respawn ends.
		if(respawnTimer==40)
		{
			player[2]=1;
			respawning=false;
			respawnTimer=0;
		}
		// Drawing only on even timer values makes the player blink.
		if(respawnTimer%2==0)
		{
			px=player[0];
			py=player[1];
			g.setClip(px,py,width,height);
			g.drawImage(playerImage, px, py, 0);
			g.setClip(0, 0, getWidth(), getHeight());
		}
		
	}

	private void drawStageClear(Graphics g) {
		// Projectiles are cleared on every stage-clear frame so nothing keeps moving or hitting.
		playerBullets=null;
		bombs=null;
		enemyBullets=null;
		bossShots=null;
		spreadShots=null;
		if(!dialogOpen)
		victoryTimer++;
		// The player rises 3 pixels per frame for the first 79 frames, unless the dialog is open.
		if(victoryTimer<80&&!dialogOpen)
			player[1]=player[1]-3;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if(level<4){
		g.drawString("恭喜您！", 36, 50, 0);
		g.drawString("顺利进入下一关！", 18, 70, 0);
		}
		else
		{
		// On the last level the closing text shows and gameOver is set each frame, but not while
		// paused.
		if(!paused){
		g.drawString("您已全部通关", 22, 50, 0);
		g.drawString("谢谢您的支持", 22, 70, 0);
		g.drawString("请继续关注我们", 16, 90, 0);
		g.drawString("返回", getWidth()-23, getHeight()-12, 0);
		gameOver=true;
		}
		}
		drawPlayer(g);
		// At frame 100 on levels 1 to 3: nextLevel raises the level and zeroes ticks, resetStage
		// restores lives and bombs, and releaseImages makes the next frame load the new level's
		// art.
		if(victoryTimer==100&&level<4)
		{
			respawnTimer=0;
			ticks=0;
			player[1]=getHeight();
			respawning=true;
			stageCleared=0;
			victoryTimer=0;
			nextLevel();
			resetStage();
			releaseImages();
		}
		}
	private void saveScores() {
		// Merges the current score into the list first, then packs all five scores into bytes.
		insertScore();
		packScores();//set up the bytes[] for storage
		try {					
				scoreStore=RecordStore.openRecordStore("SuperManSocre", true);
				// Overwrites record 1, which loadScores created when the store was empty; a
				// failure is only printed and the scores stay in memory.
				scoreStore.setRecord(1, scoreBytes, 0, 15);
				scoreStore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
