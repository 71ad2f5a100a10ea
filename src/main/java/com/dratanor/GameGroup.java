/*
 * Runs a falling-block puzzle board as a scene2d Group: an M by N int matrix records each filled
 * cell as a block type ordinal or NONE, while BlockGroup child actors draw the pieces. act() is a
 * frame-counted state machine that waits ARE frames, may push garbage rows up from the bottom,
 * spawns a piece, then applies gravity, sideways auto-repeat, wall-kick rotation and lock delay
 * before clearing full rows, letting split pieces fall and checking again. Movement input and the
 * optional AI only raise flags that act() consumes on its next frame. The listener supplies each
 * new piece type and hears about clears, matrix changes and game over; toData, load and toBytes
 * save and restore the board.
 */
package com.dratanor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.data.BlockData;
import com.milavia.blockbattle.data.GameSave;

import java.util.Comparator;

public class GameGroup extends Group {
	public static final int NONE=-1;
	public static int AI_FRAME=5;
	
	/**
	 * Frame counts for the spawn delay, the start of sideways auto-repeat and the lock delay. They
	 * are static, so all instances share them, and act() rewrites them every frame, doubling them
	 * and AI_FRAME at 90 fps or more so their length in seconds stays about the same.
	 */
	public static int ARE=30;
	public static int DAS=14;
	public static int LOCK=30;
	
	/**
	 * Frames turned into seconds for the row-clear animation: 6/60 gives 0.1 s for each of the two
	 * durations passed to eat.
	 */
	public static int LINES_CLEAR=6;
	
	public int M=10;
	public int N=20;
	
	public interface GameListener{
		public void eatNothing();
		public void eatTotal(int[]lines,int lnum,int bonus,boolean allClear);
		public void gameOver();
		public void onMatrixChanged();
		public BlockType newBlock();
	}
	
	/**
	 * Orders groups by ascending y, so during chain gravity lower groups settle first and groups
	 * above land on their new positions.
	 */
	Comparator<BlockGroup> comparator=new Comparator<BlockGroup>() {
		@Override
		public int compare(BlockGroup a, BlockGroup b) {
			return a.y-b.y;
		}
	};
	private Array<BlockGroup>blocks=new Array<BlockGroup>();
	private Color lineColor=new Color(0.15294118f,0.15294118f,0.15294118f,1);
	private Color outerColor=new Color(0.5529412f,0.73333335f,0.81960785f,1);
	private boolean moveLeft;
	private boolean moveRight;
	private boolean moveDown;
	private boolean checkLock;
	private int lockCounter;
	private int destX;
	private int destRot;
	private float time;
	private boolean gesLeft=false;
	private boolean gesRight=false;
	private boolean gesDown=false;
	private int gesCounter=0;
	private int gesDest=0;
	/**
	 * Filled by checkEat with the indices of full rows in ascending order.
	 */
	private int[]eatY=new int[N];
	/**
	 * Number of consecutive clearing steps. It is passed to eatTotal before being raised and
	 * returns to 0 only when a lock clears nothing or a new game starts.
	 */
	private int bonus=0;
	private int currentLine=0;
	private int aiCounter=0;
	private int aiFrame=AI_FRAME;
	private BlockGroup currentActive;
	private boolean chainGravity=true;
	private Array<BlockGroup>fallGroups=new Array<BlockGroup>();
	private boolean waitFall=false;
	private boolean waitAnim=false;
	/**
	 * Counts finished animations through the two runnables below. Each wait phase sets animDest to
	 * the number of animations it started and moves on only when animCount reaches it.
	 */
	private int animCount=0;
	private boolean gameOver=false;
	private GameListener listener;
	private Runnable runAnimDone=new Runnable() {
		public void run() {
			animCount++;
		}
	};
	private Runnable runFallDone=new Runnable() {
		public void run() {
			animCount++;
		}
	};
	private int animDest=0;
	private boolean rotate=false;
	private boolean waitNewBlock=false;
	private int waitNewBlockCounter=0;
	/**
	 * bottomLine collects garbage rows from addBottomLine and is consumed at the next spawn;
	 * currentLine holds the batch being inserted.
	 */
	private boolean waitBottomLine=false;
	private boolean waitAnimBottomLine=false;
	private int fallFrames=16;
	private int fallCounter=0;
	private int leftCounter=0;
	private int rightCounter=0;
	/**
	 * Starting threshold for sideways auto-repeat, refreshed from DAS on every act().
	 */
	private int shift=DAS;
	private boolean playing=false;
	private BlockGroup.PoolBlockGroup pool=new BlockGroup.PoolBlockGroup(5, 5);
	private int bottomLine=0;
	private boolean aiEnable=false;
	private int curRot=0;
	private float blockSize;
	/**
	 * One-row pattern reused to build each garbage row before it is copied into a pooled M by 1
	 * group.
	 */
	private int[][]tempLine;
	private BlockGroup.PoolBlockGroup poolLine;
	private int[][]matrix;
	/**
	 * Translucent copy of the active piece that invalidateHint keeps at the piece's landing spot.
	 */
	private BlockGroup hintGroup;
	private int leftThreshold;
	private int rightThreshold;
	private boolean down;
	private boolean left;
	private boolean right;
	private int fallThreshold;
	public GameGroup(Skin skin,int M,int N,float blockSize) {
		this.M=M;
		this.N=N;

		this.hintGroup=new BlockGroup(5, 5,blockSize);
		this.blockSize=blockSize;
		this.tempLine=new int[M][1];
		pool.setSize(blockSize);
		this.poolLine=new BlockGroup.PoolBlockGroup(M,1);
		poolLine.setSize(blockSize);
		this.matrix=new int[M][N];
		ai=new AI(M, 0.510066f, 0.760666f, 0.35663f, 0.184483f);

		regions=skin.getAtlas().findRegions("block");
		this.line=skin.getDrawable("line");
		this.outer=skin.getDrawable("outer");
		
		setSize(M*blockSize, N*blockSize);
		
		// Keyboard, drag and gesture handlers are attached only for desktop applications;
		// elsewhere movement comes through the public leftDown, rightDown, downDown and rotate
		// methods.
		if(Gdx.app.getType()==Application.ApplicationType.Desktop){
			addListener(new InputListener(){
				@Override
				public boolean keyDown(InputEvent event, int keycode) {
					// Keys are ignored while the AI plays. keyUp is not gated, so releasing a key
					// still clears its held flag.
					if(aiEnable)return false;
					switch(keycode){
					// act() returns at once while playing is false, so P pauses and resumes the
					// board.
					case Keys.P:
						playing=!playing;
						break;
						
					default:break;
					case Keys.A:
						leftDown();
						break;
					case Keys.D:
						rightDown();
						break;
					case Keys.S:
						downDown();
						break;
					}
					return super.keyDown(event, keycode);
				}
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					if(aiEnable)return false;
					// Anchor for touchDragged; it is moved forward each time a drag produces a
					// step.
					downPos.set(x,y);
					return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
				}
				
				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					super.touchDragged(event, x, y, pointer);
					dragPos.set(x,y);
					dragPos.sub(downPos);
					// The dominant axis decides. Each full blockSize of travel gives one step and
					// resets the anchor, so a drag of three block widths moves three columns.
					// Scene2d y grows upward, so only a negative y, a downward drag, steps the
					// piece down.
					if(Math.abs(dragPos.x)>Math.abs(dragPos.y)){
						if(Math.abs(dragPos.x)>=blockSize){
							if(dragPos.x<0){
								moveLeft=true;
							}else{
								moveRight=true;
							}
							downPos.set(x,y);
						}
					}else{
						if(Math.abs(dragPos.y)>=blockSize){
							if(dragPos.y<0){
								moveDown=true;
								downPos.set(x,y);
							}
						}
					}
				}
				@Override
				public boolean keyUp(InputEvent event, int keycode) {
					switch(keycode){
					default:break;
					case Keys.A:
						leftUp();
						break;
					case Keys.D:
						rightUp();
						break;
					case Keys.S:
						downUp();
						break;
						
					}
					return super.keyUp(event, keycode);
				}
				@Override
				public boolean keyTyped(InputEvent event, char character) {
					// Space rotates through keyTyped, which receives characters rather than key
					// codes.
					if(character==' '){
						rotate();
					}
					return super.keyTyped(event, character);
				}
				
				Vector2 downPos=new Vector2();
				Vector2 dragPos=new Vector2();
			});
			addListener(new ActorGestureListener(){
				@Override
				public void tap(InputEvent event, float x, float y, int count,
						int button) {
					if(aiEnable)return;
					// A tap only raises the flag; the rotation itself happens in act().
					rotate=true;
				}
				@Override
				public void fling(InputEvent event, float x, float y, int button) {
					super.fling(event, x, y, button);
					if(aiEnable)return;
					// Velocities are in pixels per second. Only a mainly vertical fling downward
					// faster than 800 counts, and it keeps a soft drop going for speed/50 frames:
					// a fling at -1200 gives 24 frames.
					if(Math.abs(x)<Math.abs(y)){
						if(y<-800){
							gesDown=true;
							gesDest=(int) (Math.abs(y)/50);
							gesCounter=0;
						}
					}
				}
			});
		}
	}
	
	private Drawable line,outer;
	private Array<TextureAtlas.AtlasRegion>regions;
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The batch's packed color is saved so the tint used for the lines and frame can be undone
		// before children draw and after the frame.
		float color=batch.getPackedColor();
		batch.setColor(lineColor.r,lineColor.g,lineColor.b,lineColor.a*parentAlpha);
		float w=line.getMinWidth();
		float h=line.getMinHeight();
		float width=getWidth();
		float height=getHeight();
		float ox=getX();
		float oy=getY();
		// Lines are drawn only on the interior boundaries 1..M-1 and centred on them by
		// subtracting half their thickness. The outer frame is drawn after the children so it sits
		// above the pieces.
		for(int x=1;x<M;x++){
			line.draw(batch, x*blockSize-w/2+ox, oy, w, height);
		}
		for(int y=1;y<N;y++){
			line.draw(batch, ox,y*blockSize+oy-h/2, width, h);
		}
		batch.setPackedColor(color);
		super.draw(batch, parentAlpha);
		batch.setColor(outerColor.r,outerColor.g,outerColor.b,outerColor.a*parentAlpha);
		outer.draw(batch, ox,oy, width, height);
		batch.setPackedColor(color);
	}

	/**
	 * Sets the held flag that drives auto-repeat and a one-shot move for an immediate first step,
	 * and cancels any fling-driven drop.
	 */
	public void leftDown(){
		left=true;
		moveLeft=true;
		gesRight=false;
		gesLeft=false;
		gesDown=false;
	}
	
	/**
	 * dx and dy are the absolute board position tested for the group's origin, not offsets. Each
	 * occupied local cell is placed there and must stay inside the left, right and bottom walls
	 * and land on a NONE cell. Callers clear the group's own cells from matrix first, or it would
	 * collide with itself.
	 */
	public boolean valid(int dx,int dy,BlockGroup activeGroup){
		int l=activeGroup.getLeftBlock();
		int r=activeGroup.getRightBlock();
		int t=activeGroup.getTopBlock();
		int b=activeGroup.getBottomBlock();
		int xx;
		int yy;
		for(int x=l;x<=r;x++){
			for(int y=b;y<=t;y++){
				if(activeGroup.hasBlock(x, y)){
					xx=x+dx;
					if(xx<0)return false;
					if(xx>M-1)return false;
					yy=y+dy;
					if(yy<0)return false;
					// Cells above the top row pass, so a piece spawned above the field can still
					// move and rotate.
					if(yy>=N)continue;
					if(matrix[xx][yy]>=0)return false;
				}
			}
		}
		return true;
	}

	/**
	 * canLeft, canRight and canDown test the neighbouring position and return false when there is
	 * no group.
	 */
	public boolean canLeft(BlockGroup activeGroup){
		if(activeGroup!=null)
			return valid(activeGroup.x-1, activeGroup.y, activeGroup);
		return false;
	}
	
	public boolean canRight(BlockGroup activeGroup){
		if(activeGroup!=null)
			return valid(activeGroup.x+1,activeGroup.y,activeGroup);
		return false;
	}
	
	/**
	 * Mirror of leftDown for the right direction.
	 */
	public void rightDown(){
		right=true;
		moveRight=true;
		gesRight=false;
		gesLeft=false;
		gesDown=false;
	}
	
	public void print(){
		int t;
		for(int y=N-1;y>=0;y--){
			for(int x=0;x<M;x++){
				t=matrix[x][y];
			}
		}
	}
	
	public boolean canDown(BlockGroup activeGroup){
		if(activeGroup!=null)
			return valid(activeGroup.x, activeGroup.y-1, activeGroup);
		return false;
	}
	
	/**
	 * Holds the soft drop and requests one immediate step down.
	 */
	public void downDown(){
		down=true;
		moveDown=true;
		gesRight=false;
		gesLeft=false;
		gesDown=false;
	}
	
	public void leftUp(){
		left=false;
	}
	
	public void rightUp(){
		right=false;
	}
	
	public void downUp(){
		down=false;
	}
	
	/**
	 * Tests a rotation in place without kicks; swap() runs whatever the result, handing the group
	 * back in its earlier orientation.
	 */
	public boolean canRotate(BlockGroup activeGroup){
		boolean rot=false;
		if(activeGroup!=null){
			int x=activeGroup.x;
			int y=activeGroup.y;
			activeGroup.tryRotate();
			if(valid(x,y, activeGroup)){
				rot=true;
			}
			activeGroup.swap();
		}
		return rot;
	}

	/**
	 * Rotates, then tries the wall-kick offsets listed for the pre-rotation orientation as (x, y)
	 * pairs and keeps the first position that valid accepts. If none fits, swap() reverts the
	 * rotation and the position is unchanged.
	 */
	public boolean rotate(BlockGroup activeGroup){
		int[][]array=activeGroup.type.wallKick;
		int rot=activeGroup.getBlockRotation();
		int[]data=array[rot%4];
		activeGroup.tryRotate();
		int x;
		int y;
		for(int i=0;i<data.length;i+=2){
			x=activeGroup.x+data[i];
			y=activeGroup.y+data[i+1];
			if(valid(x, y, activeGroup)){
				activeGroup.x=x;
				activeGroup.y=y;
				return true;
			}
		}
		activeGroup.swap();
		return false;
	}
	
	/**
	 * Only requests a rotation; act() performs it with kicks on its next frame.
	 */
	public void rotate(){
		rotate=true;
		gesRight=false;
		gesLeft=false;
		gesDown=false;
	}

	public boolean canMove(BlockGroup activeGroup){
		if(canLeft(activeGroup))
			return true;
		if(canRight(activeGroup))
			return true;
		if(canDown(activeGroup))
			return true;
		return false;
	}
	
	/**
	 * Rebuilds a full snapshot from the groups rather than copying matrix: every cell becomes
	 * NONE, then each Normal block writes its group's type ordinal, with cells outside the board
	 * skipped.
	 */
	public int[][]toMatrix(int[][]mat){
		for(int xx=0;xx<M;xx++){
			for(int yy=0;yy<N;yy++){
				mat[xx][yy]=NONE;
			}
		}
		BlockGroup group;
		int x,y;
		for(int i=0;i<blocks.size;i++){
			group=blocks.get(i);
			Block[][]b=group.blocks;
			for(int xx=0;xx<group.M;xx++){
				for(int yy=0;yy<group.N;yy++){
					if(b[xx][yy].status==BlockStatus.Normal){
						x=group.x+xx;
						if(x<0||x>=M)continue;
						y=group.y+yy;
						if(y<0||y>=N)continue;
						mat[group.x+xx][group.y+yy]=group.type.ordinal();
					}
				}
			}
		}
		return mat;
	}
	
	/**
	 * Writes v into the cells of every occupied block and notifies the listener on each call.
	 * Returns false when any occupied cell lies outside the board, above the top included, which
	 * is how a piece locking out of view ends the game.
	 */
	private boolean setMatrix(BlockGroup g,int v){
		int l=g.getLeftBlock();
		int r=g.getRightBlock();
		int t=g.getTopBlock();
		int b=g.getBottomBlock();
		int x=g.x;
		int y=g.y;
		int xx;
		int yy;
		boolean rt=true;
		for(int xxx=l;xxx<=r;xxx++){
			for(int yyy=b;yyy<=t;yyy++){
				xx=x+xxx;
				yy=y+yyy;
				if(g.hasBlock(xxx, yyy)){
					if(xx<0||xx>=M||yy<0||yy>=N){
						rt=false;
					}else{
						matrix[xx][yy]=v;
					}
				}
			}
		}
		if(this.listener!=null){
			this.listener.onMatrixChanged();
		}
		return rt;
	}
	
	/**
	 * Records full rows from offset to the top in ascending order and returns how many there are.
	 */
	private int checkEat(int offset,int[]lines){
		int lnum=0;
		for(int y=offset;y<N;y++){
			if(isFullRow(y)){
				lines[lnum]=y;
				lnum++;
				continue;
			}
		}
		return lnum;
	}
	
	/**
	 * Moves every row above y down one and fills the top row with NONE: with N=20, clearRow(5)
	 * copies rows 6..19 into 5..18 and empties row 19.
	 */
	private void clearRow(int y){
		for(int x=0;x<M;x++){
			for(int yy=y;yy<N;yy++){
				int val=(yy+1>(N-1))?NONE:matrix[x][yy+1];
				matrix[x][yy]=val;
			}
		}
	}
	
	/**
	 * Called when the active piece locks. The hint is removed and the animation counter reset
	 * before clearing begins.
	 */
	private void apply(BlockGroup active){
		hintGroup.remove();
		animCount=0;
		// Rows below the piece's lowest cell did not change when it locked, so the search starts
		// there.
		if(!checkEat(active.getBottomWorld())){
			bonus=0;
			if(this.listener!=null){
				listener.eatNothing();
			}
		}
	}
	
	/**
	 * Clears full rows in matrix at once and starts the clear animation of every group; act()
	 * resumes once all of them report back. When no row is full it schedules the next spawn
	 * instead.
	 */
	private boolean checkEat(int offset){
		int eat;
		eat=checkEat(offset,eatY);
		if(eat>0){
			waitAnim=true;
			for(int i=0;i<eat;i++){
				// Rows are cleared lowest first and each clear drops the later rows by one, so the
				// i-th row is found i lower: full rows 2 and 5 are cleared as 2, then 4.
				clearRow(eatY[i]-i);
			}
			animDest=blocks.size;
			for(int i=0;i<blocks.size;i++){
				blocks.get(i).eat(eatY, eat, LINES_CLEAR*1f/60,LINES_CLEAR*1f/60, runAnimDone);
			}
			if(this.listener!=null){
				listener.onMatrixChanged();
				// The board is checked after clearing, so allClear tells whether the clear emptied
				// every cell.
				boolean allEmpty=true;
				for(int x=0;x<M;x++){
					for(int y=0;y<N;y++){
						if(matrix[x][y]>=0){
							allEmpty=false;
							break;
						}
					}
					if(allEmpty==false)break;
				}
				listener.eatTotal(eatY, eat, bonus,allEmpty);
			}
			bonus++;
			return true;
		}
		// Nothing to clear: the normal path to the next spawn.
		waitAnim=false;
		scheduleNewBlock();
		return false;
	}
	
	@Override
	public void act(float delta) {
		if(playing==false)return;
		// Timings count frames, so at high frame rates they are doubled to keep their length in
		// time.
		if(Gdx.graphics.getFramesPerSecond()>=90){
			ARE=60;
			DAS=28;
			LOCK=60;
			AI_FRAME=10;
		}else{
			ARE=30;
			DAS=14;
			LOCK=30;
			AI_FRAME=5;
		}
		shift=DAS;
		super.act(delta);
		time+=delta;
		// Spawn delay: after ARE frames either a piece spawns or the pending garbage rows are
		// inserted first.
		if(waitNewBlock){
			if(++waitNewBlockCounter>=ARE){
				waitNewBlock=false;
				waitNewBlockCounter=0;
				if(bottomLine==0){
					newBlock();
				}else{
					// Every group is raised by currentLine rows with an animation, and the wait
					// ends when all of them have finished.
					currentLine=bottomLine;
					bottomLine=0;
					animCount=0;
					waitBottomLine=true;
					animDest=blocks.size;
					for(int i=0;i<blocks.size;i++){
						BlockGroup group=blocks.get(i);
						group.y+=currentLine;
						group.addAction(Actions.sequence(Actions.moveTo(group.x*blockSize,group.y*blockSize,fallFrames/60f),Actions.run(runAnimDone)));
					}
					// The matrix is shifted up by currentLine, going from the top row down so each
					// source row is read before it is overwritten. Cells pushed past the top are
					// dropped from matrix, while their groups keep their raised y.
					for(int x=0;x<M;x++){
						for(int y=N-1;y>=0;y--){
							if(y-currentLine>=0)
								matrix[x][y]=matrix[x][y-currentLine];
							else
								matrix[x][y]=NONE;
						}
					}
				}
			}
		}
		if(waitBottomLine){
			// Once the raise finishes, currentLine garbage rows fade in at the bottom, and the
			// next phase waits for those fades.
			if(animCount>=animDest){
				waitBottomLine=false;
				animCount=0;
				animDest=currentLine;
				waitAnimBottomLine=true;
				BlockType type=BlockType.Line;
				int x;
				for(int y=0;y<currentLine;y++){
					BlockGroup group=poolLine.obtain();
					// One random column in each garbage row stays empty; the bounds are inclusive.
					int hole=MathUtils.random(0, M-1);
					for(x=0;x<M;x++){
						if(x==hole){
							tempLine[x][0]=NONE;
						}else{
							tempLine[x][0]=type.ordinal();
						}
					}
					group.x=0;
					group.y=y;
					group.getColor().a=0;
					group.setCustomBlock(tempLine,type, regions.get(type.index));
					group.setPosition(group.x*blockSize, group.y*blockSize);
					group.addAction(Actions.sequence(Actions.fadeIn(0.2f),Actions.run(runAnimDone)));
					addActor(group);
					blocks.add(group);
					setMatrix(group,type.ordinal());
				}
			}
		}
		if(waitAnimBottomLine){
			if(animCount>=animDest){
				waitAnimBottomLine=false;
				animDest=0;
				animCount=0;
				for(int i=0;i<blocks.size;i++){
					BlockGroup group=blocks.get(i);
					// After the garbage is in, any group reaching row N or above ends the game
					// before a new piece spawns.
					if(!group.isEmpty()&&group.getTopWorld()>=N){
						gameOver();
						return;
					}
				}
				newBlock();
			}
		}
		if(currentActive!=null){
			// The AI acts once every aiFrame frames: it steers toward destX and drops once
			// aligned, and between ticks it clears all move flags so the piece moves only on
			// ticks.
			if(aiEnable){
				if(++aiCounter>=aiFrame){
					aiCounter=0;
					if (currentActive.x<destX) {
						moveRight=true;
						moveLeft=false;
						moveDown=false;
					}else if(currentActive.x==destX){
						moveRight=false;
						moveLeft=false;
						moveDown=true;
						// Each drop step shortens the interval, down to 0, so the AI's drop speeds
						// up until it steps every frame.
						if(--aiFrame<=0){
							aiFrame=0;
						}
					}else {
						moveDown=false;
						moveLeft=true;
						moveRight=false;
					}
					// One rotation is requested per tick until the count of requests matches the
					// target orientation modulo 4.
					if(curRot%4!=destRot%4){
						rotate=true;
						curRot++;
					}else{
						rotate=false;
					}
				}else{
					moveRight=false;
					moveLeft=false;
					moveDown=false;
				}
			}
			// A fling keeps moveDown raised for gesDest frames, then stops.
			if(gesDown){
				moveDown=true;
				if(++gesCounter>=gesDest){
					gesCounter=0;
					moveDown=false;
					gesDown=false;
				}
			}
			// Gravity: with fallFrames 16 and down held, the first frame gives counter 4 and
			// threshold 13, the second 8 and 10, the third 12 against 7 and drops. The threshold
			// keeps falling by 3, so after that the piece drops every frame.
			fallCounter++;
			if(down){
				// soft drop advances the counter by 4 per frame in total
				fallCounter+=3;
				fallThreshold-=3;
			}else{
				fallThreshold=fallFrames;
			}
			if(fallCounter>=fallThreshold){
				fallCounter=0;
				moveDown=true;
			}
			// Auto-repeat: each held frame raises the counter and lowers the threshold. With shift
			// 14, repeats come after 7, 4 and 2 frames, then every frame. Releasing resets both.
			if(right){
				rightCounter++;
				rightThreshold--;
				if(rightCounter>=rightThreshold){
					rightCounter=0;
					moveRight=true;
				}
			}else{
				rightCounter=0;
				rightThreshold=shift;
			}
			if(left){
				leftCounter++;
				leftThreshold--;
				if(leftCounter>=leftThreshold){
					leftCounter=0;
					moveLeft=true;
				}
			}else{
				leftCounter=0;
				leftThreshold=shift;
			}
			// Each move clears the piece's cells, tests, moves and writes the cells back, so valid
			// never sees the piece itself.
			if(moveLeft){
				moveLeft=false;
				setMatrix(currentActive,NONE);
				if(canLeft(currentActive)){
					currentActive.x--;
					currentActive.setX(currentActive.x*blockSize);
					// A successful move cancels any running lock delay, so a resting piece can
					// keep sliding; the next gravity step that finds no room starts the delay
					// again.
					lockCounter=0;
					checkLock=false;
					invalidateHint();
				}
				setMatrix(currentActive, currentActive.type.ordinal());
			}
			if(moveRight) {
				moveRight=false;
				setMatrix(currentActive, NONE);
				if (canRight(currentActive)) {
					currentActive.x++;
					currentActive.setX(currentActive.x*blockSize);
					lockCounter=0;
					checkLock=false;
					invalidateHint();
				}
				setMatrix(currentActive, currentActive.type.ordinal());
			}
			if(rotate){
				rotate=false;
				setMatrix(currentActive, NONE);
				if(rotate(currentActive)){
					currentActive.setPosition(currentActive.x*blockSize, currentActive.y*blockSize);
					currentActive.updateBlocks(M, N);
					// The hint is a separate group of the same type, so it is turned the same way
					// without kicks to keep its shape matching.
					hintGroup.tryRotate();
					hintGroup.updateBlocks(M, N);
					invalidateHint();
					lockCounter=0;
					checkLock=false;
				}
				setMatrix(currentActive, currentActive.type.ordinal());
			}
			if(moveDown){
				moveDown=false;
				// A down step on a piece already resting skips the rest of the delay: lockCounter
				// becomes LOCK-1 and the lock check below reaches LOCK in this same frame.
				if(checkLock){
					lockCounter=LOCK-1;
				}else{
					setMatrix(currentActive, NONE);
					if(canDown(currentActive)){
						currentActive.y--;
						currentActive.setY(currentActive.y*blockSize);
						lockCounter=0;
						setMatrix(currentActive,currentActive.type.ordinal());
					}else{
						// While the soft drop is held, a piece that cannot move down locks at once
						// instead of starting the lock delay.
						if (down) {
							// The flag records a landing with cells above the board;
							// scheduleNewBlock then ends the game instead of spawning.
							gameOver=!setMatrix(currentActive, currentActive.type.ordinal());
							apply(currentActive);
							currentActive=null;
						}else{
							gameOver=!setMatrix(currentActive, currentActive.type.ordinal());
							lockCounter=0;
							checkLock=true;
						}
					}
				}
			}
			// Lock delay: after LOCK frames resting without a move, the piece locks and clearing
			// begins.
			if(checkLock){
				lockCounter++;
				if(lockCounter>=LOCK){
					lockCounter=0;
					checkLock=false;
					apply(currentActive);
					currentActive=null;
				}
			}
		}
		if(waitAnim){
			// Clear animations are done. With chain gravity, empty groups are dropped, groups
			// split into two or more separate parts are replaced by those parts, and every group
			// then falls as far as it can.
			if (animDest==animCount) {
				waitAnim=false;
				animCount=0;
				animDest=0;
				fallGroups.clear();
				if(chainGravity){
					for(int i=0;i<blocks.size;i++){
						BlockGroup currGroup=blocks.get(i);
						if(currGroup.isEmpty()){
							currGroup.remove();
							blocks.removeIndex(i);
							i--;
							continue;
						}
						// Groups that stay in one piece keep their place in blocks; split parts
						// are collected and added after the loop.
						Array<BlockGroup>group=currGroup.getChilds(pool);
						if(group.size>=2){
							currGroup.remove();
							blocks.removeIndex(i);
							i--;
							fallGroups.addAll(group);
						}
					}
					for(int i=0;i<fallGroups.size;i++){
						BlockGroup fal=fallGroups.get(i);
						addActor(fal);
					}
					blocks.addAll(fallGroups);
					fallGroups.clear();
					// From here fallGroups is reused to hold the groups that actually move.
					blocks.sort(comparator);
					for(int i=0;i<blocks.size;i++){
						BlockGroup group=blocks.get(i);
						// The group's own cells are cleared so canDown does not collide with them,
						// then it drops row by row until blocked and its cells are written at the
						// final row.
						setMatrix(group,NONE);
						if(canDown(group)){
							fallGroups.add(group);
							do{
								group.y--;
							}while(canDown(group));
							setMatrix(group,group.type.ordinal());
							group.clearActions();
							group.addAction(Actions.sequence(Actions.moveTo(group.x*blockSize,group.y*blockSize,fallFrames/60f),Actions.run(runFallDone)));
						}else{
							setMatrix(group,group.type.ordinal());
						}
					}
				}
				// Nothing moved, so the next piece is scheduled; otherwise the fall animations are
				// awaited and the field is checked again.
				if(fallGroups.size==0){
					scheduleNewBlock();
				}else{
					waitFall=true;
					animDest=fallGroups.size;
				}
			}
		}
		if(waitFall){
			if(animCount==animDest){
				waitFall=false;
				animCount=0;
				animDest=0;
				// After a chain fall the whole field is checked again, since the fall can fill
				// rows. bonus keeps rising across such cascades and resets only when a lock clears
				// nothing, or at newGame.
				checkEat(0);
			}
		}
	}
	
	public void setChainGravity(boolean enable){
		chainGravity=enable;
	}
	public void setListener(GameListener listener){
		this.listener=listener;
	}
	public boolean isFullRow(int y) {
		if(y<0||y>=N)return false;
		for(int x=0;x<M;x++){
			if(matrix[x][y]==NONE){
				return false;
			}
		}
		return true;
	}
	/**
	 * Resets the board and every counter and flag, then starts play. The first piece appears after
	 * the ARE spawn delay.
	 */
	public void newGame() {
		for(int x=0;x<M;x++){
			for(int y=0;y<N;y++){
				matrix[x][y]=NONE;
			}
		}
		time=0;
		clearChildren();
		blocks.clear();
		currentActive=null;
		waitFall=false;
		waitAnim=false;
		checkLock=false;
		moveDown=false;
		moveRight=false;
		moveLeft=false;
		lockCounter=0;
		animCount=0;
		animDest=0;
		rotate=false;
		down=right=left=false;
		waitNewBlock=false;
		waitNewBlockCounter=0;
		waitBottomLine=false;
		waitAnimBottomLine=false;
		bottomLine=0;
		bonus=0;
		fallFrames=16;
		fallCounter=0;
		leftCounter=0;
		rightCounter=0;
		leftThreshold=(shift);
		rightThreshold=(shift);
		fallThreshold=16;
		playing=true;
		gameOver=false;
		scheduleNewBlock();
	}

	/**
	 * A pending game-over flag from a landing out of view ends the game here instead of starting
	 * the spawn delay.
	 */
	private void scheduleNewBlock() {
		if(gameOver){
			gameOver();
		}else{
			waitNewBlock=true;
			waitNewBlockCounter=0;
		}
	}
	/**
	 * fallFrames is the number of frames between gravity steps and is doubled when the frame rate
	 * read at this moment is 90 or more.
	 */
	public void setSpeed(int f){
		fallFrames=f;
		if(Gdx.graphics.getFramesPerSecond()>=90){
			fallFrames*=2;
		}
	}
	/**
	 * Garbage rows accumulate here and are inserted at the next spawn, before the new piece
	 * appears.
	 */
	public void addBottomLine(int data) {
		bottomLine+=data;
	}

	public void setAi(boolean ai){
		aiEnable=ai;
	}

	AI ai;
	/**
	 * Takes the next type from the listener, which must be set, and spawns it centred just above
	 * the field. The hint is reset to the same type and dropped to its landing row.
	 */
	public void newBlock() {
		// A piece spawned during a fling-driven move also forgets held directions, so it does not
		// inherit them.
		if(gesDown||gesLeft||gesRight){
			down=right=left=false;
		}
		gameOver=false;
		gesRight=gesLeft=gesDown=false;
		BlockType type=listener.newBlock();
		currentActive=pool.obtain();
		currentActive.setBlockType(type,regions.get(type.index));
		int l;
		int r;
		int t;int b;
		t=currentActive.getTopBlock();
		b=currentActive.getBottomBlock();
		// The lowest occupied cell sits on row N, just above the top row; the first gravity step
		// brings it into view.
		currentActive.y=(N-currentActive.getBottomBlock());
		l=currentActive.getLeftBlock();
		r=currentActive.getRightBlock();
		// Centres the occupied columns: M=10, a piece three cells wide whose leftmost cell is at
		// local column 1 gets x = 3-1 = 2 and fills columns 3 to 5.
		currentActive.x=((M-(r-l+1))/2)-l;
		currentActive.setPosition(currentActive.x*blockSize, currentActive.y*blockSize);
		// The hint is added before the piece so it draws beneath it.
		addActor(hintGroup);
		addActor(currentActive);
		blocks.add(currentActive);
		fallCounter=0;
		
		this.hintGroup.x=currentActive.x;
		this.hintGroup.y=currentActive.y;
		hintGroup.setBlockType(type, regions.get(type.index));
		this.hintGroup.setPosition(hintGroup.x*blockSize, hintGroup.y*blockSize);
		this.hintGroup.getColor().a=0.2f;
		invalidateHint();
		if(aiEnable){
			rotate=false;
			down=right=left=false;
			// The AI picks a target column and rotation once per piece; act() then moves toward
			// them with move flags.
			AI.Move result=ai.getBestMove(currentActive, matrix, M, N);
			aiCounter=0;
			// The tick interval is randomised between AI_FRAME and AI_FRAME+5 frames, both
			// inclusive.
			aiFrame=MathUtils.random(AI_FRAME,AI_FRAME+5);
			destX=result.x;
			destRot=result.rotation;
			curRot=0;
			currentActive.updateBlocks(M, N);
			currentActive.setPosition(currentActive.x*blockSize, currentActive.y*blockSize);
		}
	}

	/**
	 * Starts the hint at the active piece and lowers it while valid accepts, then steps back to
	 * the last accepted row. Callers run it while the active piece's cells are absent from matrix;
	 * otherwise the scan would stop against the piece itself.
	 */
	private void invalidateHint() {
		if(currentActive!=null){
			this.hintGroup.x=currentActive.x;
			this.hintGroup.y=currentActive.y;
			while(valid(hintGroup.x, hintGroup.y,hintGroup)){
				hintGroup.y--;
				hintGroup.setPosition(hintGroup.x*blockSize, hintGroup.y*blockSize);
			}
			// The loop exits one row too low, so the hint goes back up one row. If the start row
			// already fails, the hint ends one row above the piece.
			hintGroup.y++;
			hintGroup.setPosition(hintGroup.x*blockSize, hintGroup.y*blockSize);
		}
	}

	private void gameOver() {
		playing=false;
		if(listener!=null)
			listener.gameOver();
	}

	/**
	 * Writes every group's shape, position and type into pooled BlockData entries, plus the index
	 * of the active group, or -1 when none.
	 */
	public void toData(GameSave save,Pool<BlockData>pool) {
		// Pending clear and fall phases are run to completion first, so the save never holds a
		// board in the middle of resolving.
		while(waitAnim||waitFall){
			playing=true;
			act(Gdx.graphics.getDeltaTime());
		}
		int curIndex=-1;
		BlockData data;
		for(int i=0,size=blocks.size;i<size;i++){
			BlockGroup group=blocks.get(i);
			if(group==currentActive){
				curIndex=i;
			}
			data=pool.obtain();
			// Pooled entries may carry a matrix from earlier use; only missing ones are allocated,
			// as M by M.
			if(data.matrix==null)
				data.matrix=new int[M][M];
			group.toMatrix(data.matrix);
			data.x=group.x;
			data.y=group.y;
			data.type=group.type;
			save.blocks.add(data);
		}
		save.active=curIndex;
	}

	/**
	 * Rebuilds groups from the save, picking the pool by type, and restores the hint for the
	 * active group. Timing state is reset and play resumes; with no active group a spawn is
	 * scheduled.
	 */
	public void load(GameSave save) {
		int x,y;
		for(x=0;x<M;x++){
			for(y=0;y<N;y++){
				matrix[x][y]=NONE;
			}
		}
		clearChildren();
		blocks.clear();
		currentActive=null;
		Array<BlockData>blks=save.blocks;
		for(int i=0,size=blks.size;i<size;i++){
			BlockData data=blks.get(i);
			BlockGroup group=data.type==BlockType.Line?poolLine.obtain():pool.obtain();
			group.x=data.x;
			group.y=data.y;
			group.setBlockType(data.type,regions.get(data.type.index));
			group.fromMatrix(data.matrix);
			group.setPosition(group.x*blockSize,group.y*blockSize);
			if(save.active==i){
				hintGroup.x=group.x;
				hintGroup.y=group.y;
				hintGroup.getColor().a=0.2f;
				hintGroup.setBlockType(data.type, regions.get(data.type.index));
				hintGroup.fromMatrix(data.matrix);
				hintGroup.setPosition(hintGroup.x*blockSize, hintGroup.y*blockSize);
				addActor(hintGroup);
			}
			addActor(group);
			blocks.add(group);
			// The active group's cells are left out of matrix, so invalidateHint does not collide
			// with them; its first move writes them.
			if(save.active!=i){
				for(int xx=0;xx<group.M;xx++){
					for(int yy=0;yy<group.N;yy++){
						if(group.hasBlock(xx, yy)){
							if(group.x+xx<0||group.y+yy<0||group.x+xx>=M||group.y+yy>=N){
								continue;
							}
							matrix[group.x+xx][group.y+yy]=group.type.ordinal();
						}
					}
				}
			}
			if(save.active==i)
				currentActive=group;
		}
		if(currentActive!=null){
			invalidateHint();
		}
		waitFall=false;
		waitAnim=false;
		checkLock=false;
		moveDown=false;
		moveRight=false;
		moveLeft=false;
		lockCounter=0;
		rotate=false;
		down=right=left=false;
		waitNewBlock=false;
		waitNewBlockCounter=0;
		waitBottomLine=waitAnimBottomLine=false;
		fallFrames=16;
		fallCounter=0;
		leftCounter=0;
		rightCounter=0;
		leftThreshold=shift;
		rightThreshold=shift;
		fallThreshold=16;
		playing=true;
		if(currentActive==null)
			scheduleNewBlock();
	}

	/**
	 * Flattens the board row by row into bytes starting at offs, with NONE as -1 and filled cells
	 * as the type's index. Cell (x, y) goes to offs + x + y*M: with M=10, cell (3, 2) lands at
	 * offs+23, so the array needs at least offs + M*N bytes.
	 */
	public byte[]toBytes(byte[]bytes,int offs) {
		for(int x=0;x<M;x++){
			for(int y=0;y<N;y++){
				bytes[x+y*M+offs]=(byte)NONE;
			}
		}
		BlockGroup group;
		int x,y;
		for(int i=0;i<blocks.size;i++){
			group=blocks.get(i);
			Block[][]b=group.blocks;
			for(int xx=0;xx<group.M;xx++){
				for(int yy=0;yy<group.N;yy++){
					if(b[xx][yy].status==BlockStatus.Normal){
						x=group.x+xx;
						if(x<0||x>=M)continue;
						y=group.y+yy;
						if(y<0||y>=N)continue;
						bytes[group.x+xx+(group.y+yy)*M+offs]=(byte) group.type.index;
					}
				}
			}
		}
		return bytes;
	}

	public boolean isPlaying() {
		return playing;
	}
	public void setPlaying(boolean playing){
		this.playing=playing;
	}

	/**
	 * Returns the number of garbage rows still waiting to be inserted.
	 */
	public float getBottomLine() {
		return bottomLine;
	}
	public float getTime(){
		return time;
	}

}
