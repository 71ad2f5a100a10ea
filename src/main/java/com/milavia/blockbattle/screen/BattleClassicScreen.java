/*
 * Runs one side of an online two-player falling-block battle: it builds the local board
 * (GameGroup), a next-block preview, a half-size mirror of the opponent's board and touch buttons,
 * then relays board events to the server and applies server messages. prepareNewGame resets the
 * board and shows the matching dialog, and a successful SC_AUTO_MATCH copies the match id into
 * every outgoing message before startGame begins play. receive ignores any message whose match id
 * differs from the current one, including while the id is -1 between matches. A rematch needs both
 * sides: requestReplay marks our request and opReplay marks the opponent's, and play restarts once
 * both are set.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.SoundManager;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.dratanor.BlockType;
import com.dratanor.DialogCompleted;
import com.dratanor.DialogMatching;
import com.dratanor.DialogPauseBattle;
import com.dratanor.GameGroup;
import com.dratanor.ParticleEffectActor;
import com.dratanor.PreviewBlock;
import com.dratanor.PreviewMatrix;
import com.dratanor.RandomGenerator;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.user.cs.CSCountry;
import vn.com.garvador.bigfox.io.message.user.cs.CSLose;
import vn.com.garvador.bigfox.io.message.user.cs.CSPutLine;
import vn.com.garvador.bigfox.io.message.user.cs.CSReplay;
import vn.com.garvador.bigfox.io.message.user.cs.CSUpdate;
import vn.com.garvador.bigfox.io.message.user.sc.SCAutoMatch;
import vn.com.garvador.bigfox.io.message.user.sc.SCCountry;
import vn.com.garvador.bigfox.io.message.user.sc.SCDisconnect;
import vn.com.garvador.bigfox.io.message.user.sc.SCLose;
import vn.com.garvador.bigfox.io.message.user.sc.SCPutLine;
import vn.com.garvador.bigfox.io.message.user.sc.SCReplay;
import vn.com.garvador.bigfox.io.message.user.sc.SCUpdate;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

public class BattleClassicScreen extends AbstractScreen implements GameGroup.GameListener {

	protected static final int CLASSIC = 1;

	public static final int MAX_LEVEL = 10;

	public static final float SIZE = 40f;

	/**
	 * Drop delay per level, indexed by setLevel; the ten entries cover levels 0 to 9, and any
	 * other level throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] SPEEDS = { 30, 25, 20, 16, 14, 12, 9, 7, 5, 3 };

	private long matchId;

	private String name;

	private boolean opponentDisconnected;

	/**
	 * Stage position derived in layout() from the opponent preview; line-transfer particles start
	 * here.
	 */
	private float px;

	private float py;

	/**
	 * Set when we asked for a rematch and are waiting for the opponent's SC_REPLAY.
	 */
	protected boolean requestReplay;

	private CSReplay csReplay = new CSReplay();

	private CSCountry csCountry = new CSCountry();

	/**
	 * Shapes handed out by newBlock; chosen by validate() from the icon setting, then overridden
	 * per match by SC_AUTO_MATCH's classic flag.
	 */
	private BlockType types[] = null;

	private BlockType classicTypes[] = { BlockType.I, BlockType.L1, BlockType.L2, BlockType.O, BlockType.T, BlockType.Z1, BlockType.Z2 };

	private BlockType types2[] = { BlockType.F5, BlockType.P5, BlockType.T, BlockType.U5, BlockType.I2, BlockType.L3, BlockType.I3 };

	private CSLose csLose = new CSLose();

	private CSPutLine csPutLine = new CSPutLine();

	private CSUpdate csUpdate = new CSUpdate();

	/**
	 * Set when the opponent's SC_REPLAY arrived first, so our own replay can start at once.
	 */
	private boolean opReplay = false;

	private ParticleEffectPool pool;

	private Drawable dRip;

	private Drawable dWin;

	private Drawable dDis;

	private DialogCompleted dlgFailed;

	private DialogMatching dlgMatch;

	private DialogPauseBattle dlgPause;

	private Button btnPause;

	private RandomGenerator random;

	/**
	 * Queue of indexes into types; working[0] is the block shown as NEXT.
	 */
	private int[] working;

	private Image bg;

	private Button btnLeft;

	private Button btnRight;

	private Button btnRotate;

	private Button btnDown;

	private Array<TextureAtlas.AtlasRegion> regions;

	private GameGroup gr;

	private Table tblGame;

	private Table tblRight;

	private PreviewBlock nextBlock;

	private Label lblName;

	private Drawable defaultFlag;

	private Image flag;

	private PreviewMatrix preview;

	/**
	 * Board bytes for CSUpdate; toBytes writes from offset 1, so the array holds the board plus
	 * one leading byte.
	 */
	private byte data[];

	public BattleClassicScreen() {
		// Must run before the RandomGenerator and working allocations below, which read
		// types.length and would throw on a null array.
		validate();
		// Follows later changes of the icon setting; both shape arrays hold seven entries, so
		// indexes already queued in working stay in range.
		game.getGameData().addOnPropertyChangedListener(GameData.PROPERTY_CLASSIC_ICON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {

			@Override
			public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
				validate();
			}
		});
		pool = new ParticleEffectPool(game.assetManager.get("data/graphics/star.p", ParticleEffect.class), 4, 20);
		dRip = game.skin.getDrawable("rip");
		dWin = game.skin.getDrawable("prize_winner");
		dDis = game.skin.getDrawable("disconnect");

		dlgFailed = new DialogCompleted(game.skin) {

			@Override
			protected void readyShow() {
			}

			@Override
			protected void onHome() {
				super.onHome();
				// Dialog actions call the superclass back-key handler directly because this
				// screen's onBackKeyPress only pauses.
				game.outRoom(matchId);
				BattleClassicScreen.super.onBackKeyPress();
			}

			@Override
			protected void onLeader() {
				super.onLeader();
				game.showLeaderBoard(BlockBattle.LEADER_TOP_ONLINE);
			}

			@Override
			protected void onReplay() {
				super.onReplay();
				// Saved because prepareNewGame resets matchId to -1.
				long id = matchId;
				prepareNewGame();
				if (opponentDisconnected) {
					game.outRoom(id);
					// With the opponent gone, the old room is left and a new automatch search
					// starts.
					game.beginAutomatch();
				} else {
					// A replay stays in this match, so its id outlives prepareNewGame.
					matchId = id;
					if (opReplay) {
						game.send(csReplay);

						startGame(name);
					} else {
						requestReplay = true;
						game.send(csReplay);
					}
				}

			}

			@Override
			public Dialog show(Stage stage, String title, int score, int bestScore) {
				// Both show overloads stop the board before the result dialog appears.
				gr.setPlaying(false);
				return super.show(stage, title, score, bestScore);
			}

			@Override
			public Dialog show(Stage stage, String title, String message, Drawable background) {
				gr.setPlaying(false);
				return super.show(stage, title, message, background);
			}

		};

		dlgMatch = new DialogMatching(game.skin) {

			@Override
			protected void onHome() {
				// Leaves the screen, then cancels the pending automatch search.
				BattleClassicScreen.super.onBackKeyPress();
				game.cancelAutoMatch();

			}

		};

		dlgPause = new DialogPauseBattle(game.skin) {
			@Override
			protected void onPlay() {
				resumeGame();
			}

			@Override
			protected void onHome() {
				super.onHome();
				game.outRoom(matchId);
				BattleClassicScreen.super.onBackKeyPress();
			}

			@Override
			public Dialog show(Stage stage) {
				return super.show(stage);
			}

			@Override
			protected void readyShow() {
				super.readyShow();
			}

		};
		btnPause = new ImageButton(game.skin, "home");

		// One random index per shape type; the queue holds as many entries as there are types.
		random = new RandomGenerator(types.length);
		working = new int[types.length];

		Skin blockSkin = game.assetManager.get("data/graphics/block.json", Skin.class);

		bg = new Image(game.assetManager.get("data/graphics/background.jpg", Texture.class));
		bg.setFillParent(true);
		addActor(bg);

		btnLeft = new ImageButton(blockSkin, "left");
		btnRight = new ImageButton(blockSkin, "right");
		btnRotate = new ImageButton(blockSkin, "rotate");
		btnDown = new ImageButton(blockSkin, "down");

		regions = blockSkin.getAtlas().findRegions("block");

		// Board of 10 by 20 cells of SIZE pixels; it takes keyboard focus and reports events back
		// through this screen's GameListener methods.
		gr = new GameGroup(blockSkin, 10, 20, SIZE);
		gr.setSize(gr.M * SIZE, gr.N * SIZE);
		setKeyboardFocus(gr);
		gr.setListener(this);

		tblGame = new Table(blockSkin);
		tblGame.add(gr).padLeft(20).padRight(20).padTop(20).padBottom(btnLeft.getHeight() / 2).size(gr.getWidth(), gr.getHeight());

		tblRight = new Table(blockSkin).padRight(20).top();

		tblRight.row().expandY();
		tblRight.add(btnPause).size(90);

		tblRight.row().expandY();
		tblRight.add("NEXT");

		tblRight.row().expandY();
		nextBlock = new PreviewBlock(blockSkin.getDrawable("outer"), blockSkin.getDrawable("line"), SIZE);
		nextBlock.setSize(SIZE * 4 + 40, SIZE * 4 + 40);
		tblRight.add(nextBlock).size(nextBlock.getWidth(), nextBlock.getHeight());

		tblRight.row().expandY();
		HorizontalGroup group = new HorizontalGroup();
		lblName = new Label("P2", blockSkin) {
			@Override
			public float getPrefWidth() {
				return 160;
			}
		};
		lblName.setEllipsis(true);
		defaultFlag = blockSkin.getDrawable("none");
		flag = new Image(defaultFlag);
		group.addActor(flag);
		group.addActor(lblName);
		tblRight.add(group).left().width(nextBlock.getWidth());

		tblRight.row().expandY();
		preview = new PreviewMatrix(regions, blockSkin.getDrawable("outer"), blockSkin.getDrawable("line"), 10, 20);
		preview.setSize(10 * SIZE / 2, 20 * SIZE / 2);
		tblRight.add(preview).size(preview.getWidth(), preview.getHeight());

		tblRight.padTop(20).padBottom(btnLeft.getHeight() / 2);

		tblGame.add(tblRight).fill().expand();

		tblGame.setBackground("frame");
		tblGame.pack();
		addActor(tblGame);

		// Move buttons use touchDown to start a held move and touchUp to end it, so holding a
		// button keeps the block moving.
		btnLeft.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				gr.leftDown();
				game.soundManager.play(SoundManager.GameSound.Button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				gr.leftUp();
			}
		});

		btnRight.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				gr.rightDown();
				game.soundManager.play(SoundManager.GameSound.Button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				gr.rightUp();
			}
		});

		btnDown.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				gr.downDown();
				game.soundManager.play(SoundManager.GameSound.Button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				gr.downUp();
			}
		});

		btnRotate.addListener(new SoundClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				gr.rotate();
			}
		});

		addActor(btnDown);
		addActor(btnLeft);
		addActor(btnRight);
		addActor(btnRotate);

		layout();

		btnPause.addListener(new SoundClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				pauseGame();
			}
		});
		// For a 10 by 20 board this is 201 bytes.
		data = new byte[gr.M * gr.N + 1];
	}

	private void validate() {
		// Picks the shape set from the stored icon setting.
		if (game.getGameData().isClassicIcon()) {
			types = classicTypes;
		} else {
			types = types2;
		}

	}

	protected void pauseGame() {
		// Shows the pause dialog and halts the board; play resumes only through the dialog's
		// onPlay.
		dlgPause.show(this);
		gr.setPlaying(false);

	}

	@Override
	protected void onBackKeyPress() {
		pauseGame();
	}

	protected void resumeGame() {
		gr.setPlaying(true);
	}

	public void show() {
		super.show();
		setKeyboardFocus(gr);
	}

	/**
	 * level must lie in 0 to 9 because it indexes SPEEDS directly.
	 */
	public void setLevel(int level) {
		gr.setSpeed(SPEEDS[level]);
	}

	public void cancel() {
		dlgMatch.home();

	}

	@Override
	protected void layout() {
		super.layout();

		// Reset first so the centring below starts from a known position on every layout pass.
		btnDown.setY(10);

		layout(tblGame).centerX().centerY(50).layout();
		layout(btnLeft).size(119, 119).left(gr).below(gr, -10).layout();
		layout(btnRight).size(119, 119).right(gr).below(gr, -10).layout();
		layout(btnRotate).size(119, 119).centerX(tblRight).below(gr, -10).layout();
		layout(btnDown).size(119, 119).centerX(gr).centerY(btnLeft, -btnLeft.getHeight() / 2).layout();
		// Drops the down button by half its height if that keeps it at least 10 pixels from the
		// bottom, otherwise pins it to 10. With a height of 119 and y of 100, y becomes 40.5; with
		// y of 50 it becomes 10.
		if (btnDown.getY() >= 10 + btnDown.getHeight() / 2) {
			btnDown.setY(btnDown.getY() - btnDown.getHeight() / 2);
		} else {
			btnDown.setY(10);
		}

		// A pooled vector converts the preview's x at height 0 into stage coordinates for the
		// particle start point, then goes back to the pool.
		Vector2 vector2 = Pools.obtain(Vector2.class);
		vector2.set(preview.getX(), 0);
		preview.localToStageCoordinates(vector2);

		px = vector2.x;
		py = vector2.y;
		Pools.free(vector2);
	}

	public void prepareNewGame() {
		// -1 makes receive ignore stale messages until a new match id arrives.
		matchId = -1L;

		// Refills the whole queue so a new game does not continue the previous sequence.
		for (int i = 0; i < working.length; i++) {
			working[i] = random.next();
		}

		dlgPause.remove();
		dlgFailed.remove();
		gr.newGame();
		setLevel(0);
		// The opponent mirror is cleared by copying our freshly reset board into it.
		gr.toBytes(data, 1);
		preview.setMatrix(data, 1);

		// Board stays idle behind the matching dialog until startGame.
		gr.setPlaying(false);
		dlgMatch.match();
		dlgMatch.show(this);
	}

	/**
	 * Called on a new match or an agreed rematch; clears disconnect and both replay flags, names
	 * the opponent ("P2" when null) and sends our country, which needs csCountry.matchId already
	 * set.
	 */
	public void startGame(String name) {
		this.name = name;
		dlgMatch.hide();
		gr.setPlaying(true);
		opponentDisconnected = false;
		requestReplay = false;
		opReplay = false;
		if (name != null) {
			lblName.setText(name.toUpperCase());
		} else {
			lblName.setText("P2");
		}
		csCountry.country = game.getCountry();
		game.send(csCountry);
	}

	public void opponentDisconnected() {
		// The flag is always recorded so a later replay choice knows to seek a new opponent.
		opponentDisconnected = true;
		if (isPlaying()) {
			game.outRoom(matchId);
			gr.setPlaying(false);
			dlgFailed.show(this, "DISCONNECTED", "YOUR OPPONENT IS DISCONNECTED!", dDis);
		} else if (requestReplay) {
			game.outRoom(matchId);
			game.beginAutomatch();
		}
	}

	@Override
	public BlockType newBlock() {
		// hand out the first queued block and show the one that follows it
		int n = working[0];
		System.arraycopy(working, 1, working, 0, working.length - 1);
		working[working.length - 1] = random.next();
		BlockType next = types[working[0]];
		// The texture region is picked by the shape's index into the atlas "block" regions.
		nextBlock.setBlockType(next, regions.get(next.index));
		return types[n];
	}

	@Override
	public void gameOver() {
		game.soundManager.play(SoundManager.GameSound.Win);
		// Result dialog stops the board; csLose tells the opponent, who shows a win.
		dlgFailed.show(this, "LOSE", "YOU LOSE!", dRip);
		game.send(csLose);
	}

	@Override
	public void eatTotal(int[] lines, int total, int bonus, boolean allClear) {
		// Lines sent to the opponent: one fewer than cleared when two or more go at once, plus the
		// full count again when bonus is above zero. For example, total 4 at bonus 0 sends 3, at
		// bonus 1 sends 7, and a single line at bonus 0 sends nothing.
		byte targetLines = 0;
		if (total >= 2) {
			targetLines = (byte) (total - 1);
		}
		if (bonus > 0) {
			targetLines += total;
		}

		if (targetLines > 0) {
			csPutLine.lines = targetLines;
			game.send(csPutLine);
			// One particle flies from the opponent preview's start point rightward across its
			// width to show lines being sent.
			ParticleEffectActor actor = ParticleEffectActor.obtain(pool.obtain());
			actor.setPosition(px, py);
			addActor(actor);
			// Multiplying by 1f forces float division for the duration of the move.
			actor.addAction(Actions.moveBy(preview.getWidth(), 0, GameGroup.LINES_CLEAR * 1f / 60));
		}

		game.soundManager.play(SoundManager.GameSound.Eat);
		// One particle per cleared row, starting at the row's vertical centre; row 3 starts at y =
		// 3.5 × 40 = 140.
		for (int i = 0; i < total; i++) {
			int line = lines[i];
			ParticleEffectActor actor = ParticleEffectActor.obtain(pool.obtain());
			actor.setPosition(0, (line + 0.5f) * SIZE);
			gr.addActor(actor);
			actor.addAction(Actions.moveBy(gr.getWidth(), 0, GameGroup.LINES_CLEAR * 1f / 60));
		}
	}

	@Override
	public void onMatrixChanged() {
		// Reuses the same data array on every send, so the server always receives the full current
		// board.
		gr.toBytes(data, 1);
		csUpdate.data = data;
		this.game.send(csUpdate);
	}

	public void receive(BaseMessage message) {
		switch (message.getTag()) {
		case Tags.SC_COUNTRY:
			SCCountry _country = (SCCountry) message;
			if (_country.matchId == matchId) {
				String countryName = _country.country;
				// Falls back to the default flag when the name is null or the skin has no region
				// with that name.
				Drawable drawable = countryName != null && game.skin.has(countryName, TextureRegion.class) ? game.skin.getDrawable(countryName) : null;
				if (drawable != null) {
					flag.setDrawable(drawable);
				} else {
					flag.setDrawable(defaultFlag);
				}
			}
			break;
		case Tags.SC_UPDATE:
			SCUpdate _update = (SCUpdate) message;
			if (_update.matchId == matchId) {
				preview.setMatrix(_update.data, 1);
			}
			break;
		case Tags.SC_PUT_LINE:
			SCPutLine _putLine = (SCPutLine) message;
			if (_putLine.matchId == matchId) {
				// Garbage lines from the opponent are added at the bottom; the particle travels
				// left from the preview across the board.
				gr.addBottomLine(_putLine.lines);
				ParticleEffectActor actor = ParticleEffectActor.obtain(pool.obtain());
				actor.setPosition(px, py);
				addActor(actor);
				actor.addAction(Actions.moveBy(-20 - preview.getWidth() - gr.getWidth(), 0, GameGroup.LINES_CLEAR * 1f / 60));
			}
			break;
		case Tags.SC_AUTO_MATCH:
			SCAutoMatch _match = (SCAutoMatch) message;
			if (_match.success) {
				// matchId goes into all five outgoing messages before startGame, since startGame
				// sends csCountry straight away.
				game.automatching = false;
				matchId = _match.matchId;
				csUpdate.matchId = matchId;
				csPutLine.matchId = matchId;
				csCountry.matchId = matchId;
				csLose.matchId = matchId;
				csReplay.matchId = matchId;
				if (_match.classic) {
					types = classicTypes;
				} else {
					types = types2;
				}
				gr.setChainGravity(_match.chainGravity);
				// Opponent label built from the id, so match 42 shows "R0042".
				startGame(String.format("R%04d", _match.matchId));
			} else {
				// A failed search shows the no-opponent state in the matching dialog.
				dlgMatch.noOne();
			}
			break;
		case Tags.SC_DISCONNECT:
			SCDisconnect _disconnect = (SCDisconnect) message;
			if (matchId == _disconnect.matchId) {
				opponentDisconnected();
			}
			break;
		case Tags.SC_REPLAY:
			SCReplay _replay = (SCReplay) message;
			if (_replay.matchId == matchId) {
				opReplay = true;
				// Starts only if we already asked; otherwise opReplay lets our later onReplay
				// start at once.
				if (requestReplay) {
					startGame(name);
				}
			}
			break;
		case Tags.SC_LOSE:
			SCLose _lose = (SCLose) message;
			if (_lose.matchId == matchId) {
				// SC_LOSE means the opponent lost, so this side wins and one point goes to the
				// online leaderboard.
				dlgFailed.show(this, "WIN", "YOU WIN!", dWin);
				gr.setPlaying(false);
				game.submitScore(BlockBattle.LEADER_TOP_ONLINE, 1);
			}
			break;
		default:
			break;
		}

	}

	public boolean isPlaying() {
		return gr.isPlaying();
	}

	@Override
	public void eatNothing() {
		game.soundManager.play(SoundManager.GameSound.Place);

	}

	public void noOne() {
		dlgMatch.noOne();

	}
}
