/*
 * Runs a side-scrolling launch game on a MIDP canvas. The world is kept in 10-bit fixed point,
 * where 1024 world units make one whole unit, and every object is an int-array sprite that is
 * moved and drawn with the camera offset. Three state machines drive the game. state runs the main
 * sequence from the idle run-up through launch, flight, landing and the result screen. subState
 * runs the sign and the cameraData object that can fling the player, and cameraState runs
 * balloonData. update runs the subState, state and cameraState handlers in that order, then moves
 * every sprite and the camera, so a state that one handler sets is acted on later in the same
 * update. initLayout must run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BasePanel {
	/**
	 * The screen width relative to 176 px, in 10-bit fixed point, so 1024 means a 176 px wide
	 * screen; toPixelX and fromPixels both divide or multiply by it.
	 */
	private int scale;
	private int distance;
	/**
	 * The best distance so far; initGame leaves it alone, and only updateSize clears it.
	 */
	private int maxDistance;
	
	/**
	 * Camera offset in world units; updateCamera keeps cameraY at 0 or below.
	 */
	private int cameraX, cameraY;
	private static int unitScale = 50;
	
	// Indices of the frame lists that loadImages reads
	private int skyImage, hillImage, cloudImage, treeImage, runnerImage, hazardImage,
				signImage, groundImage, balloonImage, ropeImage, flagImage, rockImage,
				coinImage, playerImage, shadowImage, bodyImage, wheelImage, wingImage;
	
	/**
	 * Each entry is a list of resource indices built by addFrameData; a sprite's data[6] picks the
	 * list and data[7] the position in it.
	 */
	private short[][] frames;
	
	// The game's objects
	private int spawnCounter;	
	/**
	 * Five looping sky sprites. The player can latch onto one, which becomes targetObstacle, and
	 * gather others into a stack during flight.
	 */
	private int[][] obstacles;
	/**
	 * Five one-shot ground effects, reused in turn by spawnObstacle.
	 */
	private int[][] particles;
	private int[] coinData, rockData, cloudData, treeData, player, hazardData, signData,
				  cameraData, enemyData, groundData, balloonData;
	/**
	 * Every sprite in drawing order, later entries on top; updateSprites moves the same set.
	 */
	private int[][] sprites;
	/**
	 * groundY is the panel height, so world y 0 lands on the bottom edge and negative y is above
	 * it.
	 */
	private int screenWidth, groundY;
	private int state, subState, cameraState;
	
	// Timing and animation
	private long startTime;
	/**
	 * Milliseconds since initLayout, refreshed at the start of each update; all animation timing
	 * compares against it.
	 */
	private int elapsedTime;
	private int nextSpawnTime;
	
	/**
	 * The obstacle the player hit; null until checkObstacleHit finds one.
	 */
	private int[] targetObstacle;
	/**
	 * Obstacles held in the current flight: 1 on the first hit, plus one per newly collected
	 * obstacle, so at most 5; resetObstacles sets it back to 0.
	 */
	private int hitCount;
	private boolean[] collected;
	
	/**
	 * Boost reserve in 10-bit fixed point; 102400 (100 << 10) is full and fills the whole HUD bar.
	 */
	private int bonusScore;
	private int lives;
	/**
	 * Meter values: sway ranges over 0..100 and bob over 0..85.
	 */
	private int sway, bob;
	private int swayDir, bobDir;
	
	public GameScreen() {
		super(3);
	}
	
	public final void initLayout() {
		super.initLayout();
		screenWidth = GameCanvas.getScreenWidth();
		groundY = super.height;
		
		scale = screenWidth << 10;
		// For example, a 240 px wide screen gives 240 * 1024 / 176 = 1396.
		scale /= 176;
		
		startTime = System.currentTimeMillis();
		
		// The frame lists must exist before updateSize restarts the game, because loadSprites
		// stores their indices in the sprites.
		loadImages();
		updateSize();
	}
	
	public final void updateSize() {
		maxDistance = 0;
		restart();
	}
	
	/**
	 * setState(0) must come first: initGame creates the sprite arrays that parkBalloon writes when
	 * the camera state is set.
	 */
	private void restart() {
		setState(0);
		setSubState(0);
		setCameraState(0);
	}
	
	private void setState(int newState) {
		// States 2, 8, 12 and 13 have no entry action; they are only stored.
		switch (newState) {
		case 0:
			initGame();
			break;
		case 1:
			initHazard();
			break;
		case 3:
			startHazardAnim();
			break;
		case 4:
			startCrashAnim();
			break;
		case 5:
			initPlayerFall();
			break;
		case 6:
			landPlayer();
			break;
		case 7:
			startFreeFall();
			break;
		case 9:
			startBounce();
			break;
		case 10:
			initPlayerJump();
			break;
		case 11:
			initSwayState();
			break;
		case 14:
			initEnemyData();
			break;
		case 15:
			updatePlayerSway();
			break;
		case 16:
			updateDistanceScore();
			break;
		}
		
		// The state is stored only after the entry action has run. The action therefore still sees
		// the previous state, and any state the action sets itself is overwritten by newState.
		state = newState;
	}
	
	private void setSubState(int newState) {
		switch (newState) {
		case 1:
			initSignData();
			break;
		case 2:
			initCameraData();
			break;
		case 3:
			resetCameraData();
			break;
		}
		
		subState = newState;
	}
	
	private void setCameraState(int newState) {
		// Unlike setState, the camera state is stored before the entry action runs, so a state
		// that the action sets itself, such as the one cameraFollow may set through
		// updateBalloonCamera, is kept.
		cameraState = newState;
		switch (newState) {
		case 0:
			parkBalloon();
			break;
		case 1:
			startBalloon();
			break;
		case 2:
			cameraFollow();
			break;
		case 3:
			cameraBrake();
			break;
		}
	}
	
	private void parkBalloon() {
		// A positive y places the balloon below the bottom edge, out of view, and the zero
		// velocities keep it there.
		balloonData[1] = 180224;
		balloonData[2] = 0;
		balloonData[3] = 0;
	}
	
	private void startBalloon() {
		// One screen height above the camera, counted in world units.
		balloonData[1] = -(GameCanvas.getScreenHeight() << 10) + cameraY;
		// The shift doubles the whole sum, because + binds tighter than <<.
		balloonData[0] = player[0] + 180224 << 1;
		// A positive vy moves down, so the balloon descends toward the player.
		balloonData[3] = 27033;
		balloonData[2] = 0;
	}
	
	/**
	 * Sets the balloon and the player to sink together at 3604. updateBalloonCamera may already
	 * switch to camera state 3 or state 6 here, before the balloon loop and the player's one-shot
	 * animation start.
	 */
	private void cameraFollow() {
		balloonData[3] = 3604;
		balloonData[2] = 0;
		player[3] = 3604;
		updateBalloonCamera();
		setAnimation(balloonData, 2);
		setAnimIndex(player, playerImage);
		setAnimation(player, 1);
	}
	
	private void cameraBrake() {
		// Flips and doubles the vertical speed so the balloon climbs away, for example 3604
		// becomes -7208, while it drifts left; updateCameraFall parks it once it is high enough.
		balloonData[2] = -7208;
		balloonData[3] *= -2;
	}
	
	private void resetCameraData() {
		// Rests cameraData on y 14417 with no motion.
		cameraData[1] = 14417;
		cameraData[2] = 0;
		cameraData[3] = 0;
	}
	
	private void initCameraData() {
		// Throws cameraData up and to the right; updateEnemyFlight adds 1802 to its vy on each
		// update as gravity.
		cameraData[0] = 90112;
		cameraData[1] = -43253;
		cameraData[2] = 16220;
		cameraData[3] = -1441;
	}
	
	private void initSignData() {
		setAnimIndex(signData, ropeImage);
		setAnimation(signData, 1);
		// 50 ms per frame; checkSignStart waits for this one-shot animation to finish.
		signData[8] = 50;
	}
	
	private void updateDistanceScore() {
		if (distance > maxDistance) {
			maxDistance = distance;
		}
		showResult(3, distance);
	}
	
	private void initEnemyData() {
		setAnimIndex(enemyData, cloudImage);
		setAnimation(enemyData, 1);
	}
	
	private void updatePlayerSway() {
		// Jitters both meter values by up to 6 and clamps them, then turns them into the launch
		// velocity.
		sway += GameCanvas.random(-6, 6);
		sway = MathUtil.clamp(sway, 0, 100);
		
		bob += GameCanvas.random(-6, 6);
		bob = MathUtil.clamp(bob, 0, 85);
		
		int deltaY = -38749;
		
		// Full sway with bob 0 gives vx 14417 + 30639 = 45056 and vy -6307; with bob 85, vx is
		// 14417 and vy is -6307 - 38749 = -45056, a steep climb.
		player[2] = 14417 + 30639 * sway / 100 * (85 - bob) / 85;
		player[3] = -6307 + deltaY * sway / 100 * bob / 85;
		player[1] = -18022;
		
		spawnObstacle();
		
		setAnimIndex(player, coinImage);
		// Each of these launches uses up one life; updateFall offers another only while lives
		// stays above 0.
		lives--;
		
		scheduleSound(200, 340);
	}
	
	private void initSwayState() {
		// The meter starts at full sway and zero bob, and both move 12 per update.
		sway = 100;
		bob = 0;
		swayDir = 12;
		bobDir = 12;
		
		setAnimIndex(enemyData, treeImage);
		setAnimation(enemyData, 1);
	}
	
	private void initPlayerJump() {
		// enemyData starts 90112 ahead of the player and walks back toward it at 3604 per update.
		enemyData[0] = player[0] + 90112;
		
		setAnimIndex(enemyData, runnerImage);
		setAnimation(enemyData, 2);
		
		enemyData[2] = -3604;
	}
	
	private void startBounce() {
		targetObstacle[0] = player[0];
		targetObstacle[1] = player[1];
		// The player keeps a quarter of its speed and gains the obstacle's speed: vx 20000 with an
		// obstacle vx of 4000 gives 9000.
		player[2] = (player[2] >> 2) + targetObstacle[2];
		player[3] = player[3] >> 1;
		targetObstacle[2] = player[2];
		targetObstacle[3] = player[3];
		setAnimIndex(player, playerImage);
		setAnimation(player, 1);
		// Stops the obstacle's own animation on frame 0 until boosting restarts it in
		// updateFlight.
		targetObstacle[7] = 0;
		targetObstacle[10] = 0;
		
		bonusScore = 102400;
	}
	
	private void landPlayer() {
		// Mode 0 means updateAnimation leaves alone the frame that updatePlayerFrame picked from
		// the velocity.
		setAnimIndex(player, coinImage);
		updatePlayerFrame();
		player[10] = 0;
	}
	
	private void startFreeFall() {
		// Stops the player dead on the ground line.
		player[2] = 0;
		player[3] = 0;
		player[1] = -9011;
		setAnimIndex(player, wheelImage);
		setAnimation(player, 1);
		spawnObstacle();
	}
	
	private void initPlayerFall() {
		player[6] = coinImage;
		player[10] = 0;
		// The player moves right and slightly down until the physics takes over.
		player[2] = 2162;
		player[3] = 3784;
	}
	
	private void startHazardAnim() {
		setAnimIndex(hazardData, flagImage);
		setAnimation(hazardData, 1);
	}
	
	private void startCrashAnim() {
		player[2] = 1081;
		setAnimIndex(player, shadowImage);
		setAnimation(player, 1);
		scheduleSound(200, 340);
	}
	
	private void initHazard() {
		// Places the hazard at the x that updateIdle walks it toward.
		hazardData[0] = 50462;
		setAnimIndex(hazardData, signImage);
		setAnimation(hazardData, 1);
		setAnimation(signData, 1);
	}
	
	private static void setAnimIndex(int[] data, int crtFrameIdx) {
		// Picks a frame list and rewinds to its first frame; the animation mode is left as it was.
		data[6] = crtFrameIdx;
		data[7] = 0;
	}
	
	private void initGame() {
		collected = new boolean[5];
		
		for (int i = 0; i < collected.length; i++) {
			collected[i] = false;
		}
		
		targetObstacle = null;
		hitCount = 0;
		bonusScore = 0;
		lives = 3;
		
		spawnCounter = 0;
		cameraX = 0;
		cameraY = 0;
		distance = 0;
		
		// Builds fresh sprite arrays on every restart, so each run starts from the same positions.
		loadSprites();
		
		setAnimation(hazardData, 2);
		
		// The first idle replay comes 2 to 6 seconds after the start.
		nextSpawnTime = elapsedTime + GameCanvas.random(2000, 6000);
		
		initLayers();
	}
	
	/**
	 * Grows frames by one slot per call and returns the new slot's index, so the first call
	 * returns 0. The bytes are masked to 0..255, so no stored index is negative.
	 */
	private int addFrameData(byte[] data) {
		if (frames == null) {
			frames = new short[0][];
		}
		
		int length = frames.length;
		short[][] target = new short[length + 1][];
		System.arraycopy(frames, 0, target, 0, length);
		frames = target;
		short[] imageData = new short[data.length];
		
		for (int i = 0; i < imageData.length; i++) {
			imageData[i] = (short) (data[i] & 255);
		}
		
		frames[length] = imageData;
		return length;
	}
	
	private void loadImages() {
		// The call order sets the list indices: on the first load skyImage is 0 and wingImage is
		// 17.
		skyImage = addFrameData(Resources.getData(213));
		hillImage = addFrameData(Resources.getData(214));
		cloudImage = addFrameData(Resources.getData(215));
		treeImage = addFrameData(Resources.getData(216));
		runnerImage = addFrameData(Resources.getData(217));
		hazardImage = addFrameData(Resources.getData(218));
		signImage = addFrameData(Resources.getData(219));
		groundImage = addFrameData(Resources.getData(220));
		balloonImage = addFrameData(Resources.getData(221));
		ropeImage = addFrameData(Resources.getData(222));
		flagImage = addFrameData(Resources.getData(223));
		rockImage = addFrameData(Resources.getData(224));
		coinImage = addFrameData(Resources.getData(225));
		playerImage = addFrameData(Resources.getData(226));
		shadowImage = addFrameData(Resources.getData(227));
		bodyImage = addFrameData(Resources.getData(228));
		wheelImage = addFrameData(Resources.getData(229));
		wingImage = addFrameData(Resources.getData(230));
	}
	
	private void loadSprites() {
		// Sprites made by newSprite draw one fixed resource and are never animated.
		coinData = newSprite(27, -10813, -5406);
		rockData = newSprite(28, -9011, -122552);
		cloudData = newSprite(26, 0, -16220);
		treeData = newSprite(132, 136970, -25231);
		signData = newObstacle(groundImage, 0, 81100, -18022);
		// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT; newObstacle's default 36 is BOTTOM |
		// LEFT.
		signData[5] = 40;
		groundData = newSprite(131, 162201, -1802);
		player = newObstacle(bodyImage, 0, 75694, -122552);
		hazardData = newObstacle(hazardImage, 0, 0, -122552);
		balloonData = newObstacle(hillImage, 0, -180224, -9011);
		enemyData = newObstacle(runnerImage, 0, -180224, -9011);
		cameraData = newObstacle(balloonImage, 0, -180224, -9011);
		obstacles = new int[5][];
		
		for (int i = 0; i < 5; i++) {
			// Animation mode 2 loops; respawnObstacle(..., true) starts each obstacle left of the
			// camera, and the obstacles drift in from there.
			int[] data = newObstacle(skyImage, 2, -180224, -9011);
			respawnObstacle(data, true);
			obstacles[i] = data;
		}
		
		particles = new int[5][];
		
		for (int i = 0; i < 5; i++) {
			// Two pixels below the player's ground line at -9011; each particle stays still until
			// spawnObstacle plays it.
			int[] data = newObstacle(rockImage, 0, -180224, -9011 + fromPixels(2));
			particles[i] = data;
		}
		
		// Obstacles come first and the player and particles last, so the latter draw on top.
		sprites = new int[][] {obstacles[0], obstacles[1], obstacles[2], obstacles[3],
							   obstacles[4], cloudData, rockData, treeData, groundData, hazardData, signData,
							   coinData, balloonData, enemyData, cameraData, player,
							   particles[0], particles[1], particles[2], particles[3], particles[4]};
	}
	
	public final void paintContent(Graphics graphics) {
		paintBackground(graphics);
		paintSprites();
		paintHud(graphics);
	}
	
	private void paintHud(Graphics graphics) {
		final int SAFE_DELTA = GameCanvas.getScreenWidth() * 36 / 100;
		
		int indicatorWidth = Resources.getImageWidth(133);
		int indicatorHeight = Resources.getImageHeight(133);
		drawSides(graphics, SAFE_DELTA, 15 + indicatorWidth + 5);
		graphics.setColor(991812);
		graphics.drawRect(161 - indicatorWidth - 1, 2, indicatorWidth + 1, indicatorHeight + 1);
		
		int indOffX = 161 - indicatorWidth;
		int indOffY = 3;
		
		if (hitCount > 0 && bonusScore > 0) {
			// bonusScore is a percentage shifted by 10 bits: with a 40 px image, 51200 gives 40 *
			// 51200 / 100 >> 10 = 20 px.
			int width = indicatorWidth * bonusScore / 100 >> 10;
			// The clip keeps the right-hand part, so the bar empties toward the right edge.
			graphics.setClip(indOffX + indicatorWidth - width, indOffY, width, indicatorHeight);
			GameCanvas.drawImage(133, indOffX, indOffY, 20);
			graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		}
		
		String str = BasePanel.formatTenths(distance);
		GameCanvas.drawString(str, 2, 2, 20);
		str = String.valueOf(hitCount);
		GameCanvas.drawString(str, GameCanvas.getScreenWidth() - 2, 2, 24);
		
		indOffX -= 9;
		GameCanvas.drawImage(134, indOffX, 2, 20);
		
		int livesX = 2;
		
		for (int i = 0; i < lives; i++) {
			// Anchor 36 sets each icon's bottom-left corner on the panel bottom, stepping right by
			// one icon width.
			GameCanvas.drawImage(39, livesX, super.height - 2, 36);
			livesX += Resources.getImageWidth(39);
		}
		
		if (state == 12 || state == 13) {
			graphics.setColor(13668950);
			indicatorWidth = Resources.getImageWidth(137);
			indicatorHeight = Resources.getImageHeight(137);
			int meterY = super.height - 9 - indicatorHeight;
			// The clip shows only the lower sway percent of the meter image: sway 50 reveals its
			// bottom half.
			int fillY = super.height - 9 - indicatorHeight * sway / 100;
			graphics.setClip(86 - indicatorWidth, fillY, indicatorWidth, indicatorHeight);
			GameCanvas.drawImage(137, 86 - indicatorWidth, meterY, 20);
			graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			graphics.drawRect(86 - indicatorWidth - 1, meterY, indicatorWidth, indicatorHeight);
			graphics.setColor(0);
			int dialWidth = Resources.getImageWidth(136);
			int dialHeight = Resources.getImageHeight(136);
			// The arc box is centred horizontally on x 101, the dial's left edge, so the wedge
			// pivots there.
			int needleX = 101 - dialWidth * 95 / 100;
			int needleY = meterY + dialWidth * 5 / 100;
			GameCanvas.drawImage(136, 101, meterY, 20);
			
			// A 5-degree wedge starting at bob degrees, counter-clockwise from three o'clock; bob
			// stays within 0..85.
			graphics.fillArc(needleX, needleY, dialWidth * 2 * 95 / 100, dialHeight * 2 * 95 / 100,
							 bob >= 0 ? bob : 0, 5);
		}
		
		if (state == 16) {
			drawText(graphics);
		}
	}
	
	private void paintBackground(Graphics graphics) {
		// As the camera rises, cameraY goes negative and the layers shift down.
		int offY = super.height * 75 / 100 - (cameraY >> 10);
		int offX = -toPixelX(cameraX);
		drawLayers(graphics, offX, offY, offY + groundY * 10 / 100);
	}
	
	private void paintSprites() {
		int i = 0;
		
		while (i < sprites.length) {
			int[] data = sprites[i];
			int x = toPixelX(data[0] - cameraX);
			// The vertical position also goes through toPixelX, so both axes use the width-based
			// scale.
			int y = toPixelX(data[1] - cameraY) + groundY;
			int anchor = data[5];
			int res = -1;
			
			if (data[4] == 1) {
				// Type 1 holds a resource index directly; a value of -1 is skipped below.
				res = data[6];
			} else {
				int containerIndex = data[6];
				int frameIndex = data[7];
				res = frames[containerIndex][frameIndex];
			}
			
			if (res != -1) {
				GameCanvas.drawImage(res, x, y, anchor);
			}
			
			i++;
		}
	}
	
	public final void update() {
		// Elapsed time is read once per update, so every handler in this pass sees the same time.
		elapsedTime = getElapsedTime();
		
		switch (subState) {
		case 1:
			checkSignStart();
			break;
		case 2:
			updateEnemyFlight();
			break;
		}
		
		switch (state) {
		case 0:
			updateIdle();
			break;
		case 1:
			updateStandby();
			break;
		case 2:
			updateStart();
			break;
		case 3:
			waitHazard();
			break;
		case 4:
			waitRunner();
			checkJumpInput();
			break;
		case 5:
			updatePlayerPhysics();
			checkJumpInput();
			break;
		case 6:
			updatePlayerPhysics();
			break;
		case 7:
			updateFall();
			break;
		case 9:
			updateFlight();
			break;
		case 10:
			updateBounceLanding();
			break;
		case 11:
			waitBonus();
			break;
		case 12:
			updateSwayX();
			break;
		case 13:
			updateSwayY();
			break;
		case 14:
			waitEnemy();
			break;
		case 15:
			updateEnemyChase();
			updatePlayerPhysics();
			break;
		case 16:
			animateScene();
			break;
		}
		
		switch (cameraState) {
		case 1:
			updateBalloonRise();
			break;
		case 2:
			updateBalloonCamera();
			break;
		case 3:
			updateCameraFall();
			break;
		}
		
		updateSprites();
		updateCamera();
		flushPending();
	}
	
	private void updateCameraFall() {
		// The balloon is parked once it is more than two panel heights above the ground line.
		if (balloonData[1] < -2 * (super.height << 10)) {
			setCameraState(0);
		}
	}
	
	private void updateBalloonCamera() {
		// Hangs the balloon above the top of the player's current frame and 20 px to its left.
		balloonData[1] = player[1] - fromPixels(Resources.getImageHeight(currentFrame(player)));
		balloonData[0] = player[0] - fromPixels(20);
		// Quarters the player's horizontal speed on every update while it is held.
		player[2] /= 4;
		
		if (checkObstacleHit()) {
			setCameraState(3);
		} else if (balloonData[1] > -171212) {
			setState(6);
			setCameraState(3);
		}
	}
	
	private void updateBalloonRise() {
		// Moves the balloon halfway toward a point 20 px right of the player on each update.
		balloonData[0] = player[0] + fromPixels(20) + balloonData[0] >> 1;
		
		if (state == 9) {
			resetObstacles();
		}
		
		// Catches the player once the balloon's lower edge passes the player's y.
		if (balloonData[1] + fromPixels(Resources.getImageHeight(119)) > player[1]) {
			setState(8);
			setCameraState(2);
		}
	}
	
	private void checkSignStart() {
		if (signData[10] == 0) {
			scheduleSound(202, 780);
			setSubState(2);
		}
	}
	
	private void updateEnemyFlight() {
		// Gravity for the thrown object.
		cameraData[3] += 1802;
		
		if (cameraData[1] > 14417) {
			setSubState(3);
		}
		
		if (overlaps(player, cameraData) && state == 5) {
			// The hit height plus a random spread as wide as the player's vertical speed.
			int offset = player[1] - cameraData[1] + GameCanvas.random(-player[3], player[3]);

			// A hit 0 units off centre gives tmp 1024, so vx = 14417 + 30638 = 45055; the second
			// tmp is 21626 * 1024 / 43252 = 512, so vy = -6307 - 15319 = -21626.
			int tmp = (21626 - MathUtil.abs(offset) << 10) / 21626;
			player[2] = 14417 + (tmp * 30638 >> 10);
			tmp = (MathUtil.abs(21626 - offset) << 10) / 43252;
			player[3] = -6307 - (tmp * 30638 >> 10);
			setState(6);
		}
	}
	
	private void waitEnemy() {
		if (enemyData[10] == 0) {
			setState(15);
		}
	}
	
	private void updateEnemyChase() {
		// The switch to the runner loop happens once, after the cloud animation ends.
		if (enemyData[6] == cloudImage && enemyData[10] == 0) {
			setAnimIndex(enemyData, runnerImage);
			setAnimation(enemyData, 2);
			enemyData[2] = -28835;
		}
		
		// The chase ends when the enemy falls 180224 behind the camera.
		if (enemyData[0] < cameraX - 180224) {
			enemyData[2] = 0;
			setState(6);
		}
	}
	
	private void updateSwayX() {
		// Bounces between 0 and 100; the HUD shows this value as the meter fill.
		sway += swayDir;
		
		if (sway > 100) {
			sway = 100;
			swayDir *= -1;
		} else if (sway < 0) {
			sway = 0;
			swayDir *= -1;
		}
		
		// Fire locks sway and starts the launch sequence through state 14.
		if (GameCanvas.firePressed()) {
			setState(14);
		}
	}
	
	private void updateSwayY() {
		// Bounces between 0 and 85; this value is the needle angle.
		bob += bobDir;
		
		if (bob > 85) {
			bob = 85;
			bobDir *= -1;
		} else if (bob < 0) {
			bob = 0;
			bobDir *= -1;
		}
		
		if (GameCanvas.firePressed()) {
			setState(12);
		}
	}
	
	private void waitBonus() {
		if (enemyData[10] == 0) {
			setState(13);
		}
	}
	
	private void updateBounceLanding() {
		// Fire skips the enemy's walk by snapping it onto the player.
		if (enemyData[0] <= player[0] || GameCanvas.firePressed()) {
			enemyData[0] = player[0];
			enemyData[2] = 0;
			setState(11);
		}
	}
	
	private void animateScene() {
		animate();
	}
	
	private void updateFall() {
		// Runs for a single update only, because it always leaves state 7.
		setAnimIndex(player, wingImage);
		setAnimation(player, 2);
		player[8] = 200;
		
		// A further try is offered only with lives left and the player past x 131563; otherwise
		// the result screen is shown.
		if (lives > 0 && player[0] > 131563) {
			setState(10);
		} else {
			setState(16);
		}
	}
	
	private void waitHazard() {
		// Moves on when the flag animation reaches its third frame, not when it ends.
		if (hazardData[7] == 2) {
			setState(4);
		}
	}
	
	private void waitRunner() {
		if (hazardData[10] == 0) {
			setState(5);
		}
	}
	
	private void checkJumpInput() {
		// Triggers at most once per run, since only restart puts subState back to 0.
		if (subState == 0 && GameCanvas.firePressed()) {
			setSubState(1);
		}
	}
	
	private void updatePlayerPhysics() {
		updatePlayerFrame();
		// Ground friction: vx drops by 90 per update, down to 0 at the least.
		player[2] -= 90;
		
		if (player[2] < 0) {
			player[2] = 0;
		}
		
		// Gravity is halved during state 5.
		player[3] += state == 5 ? 720 : 1441;
		
		// A high climb calls the balloon; physics stops for this update.
		if (player[1] < -270336 && cameraState == 0) {
			setCameraState(1);
			return;
		}
		
		// At the ground line the player's x relative to groundData picks the outcome: stop, run up
		// the ramp, launch off its upper part, or bounce.
		if (player[1] > -9011) {
			player[1] = -9011;
			int surfWidth = Resources.getImageWidth(131);
			int ox = toPixelX(player[0]);
			int oxGround = toPixelX(groundData[0]);

			// Too slow: the run ends through state 7.
			if (player[2] <= 3604) {
				scheduleSound(200, 340);
				setState(7);
				return;
			} else if (ox > oxGround - Resources.getImageWidth(115) && ox < oxGround + (surfWidth >> 1)) {
				player[2] += 3153;
				player[3] = 0;
				player[7] = 2;
			} else if (ox >= oxGround + (surfWidth >> 1)
					&& ox < oxGround + surfWidth * 4 / 5 + toPixelX(player[2])) {
				player[2] += 6307;
				// Launches at least as steeply as -6307: vx 20000 becomes 26307, and vy becomes
				// min(-6307, -13153) = -13153.
				player[3] = MathUtil.min(-6307, -(player[2] >> 1));
				player[7] = 1;
				scheduleSound(200, 340);
			} else {
				// A bounce halves both speeds and reverses the vertical one.
				player[2] /= 2;
				player[3] /= -2;
				scheduleSound(200, 340);
				spawnObstacle();
			}
		} else if (subState == 3) {
			// Once cameraData has landed, airborne contact with an obstacle starts a flight.
			checkObstacleHit();
		}
	}
	
	private void updatePlayerFrame() {
		int velocityX = player[2];
		int velocityY = player[3];
		
		// Picks one of six frames from the velocity: 5 and 4 for falling fast while slow, 3 for
		// falling, 2 for level, 1 for rising gently or moving fast, and 0 for climbing steeply
		// while slow.
		if (velocityX < 7208 && velocityY > 9011) {
			player[7] = 5;
		} else if (velocityX < 7208 && velocityY > 5406) {
			player[7] = 4;
		} else if (velocityY > 1802) {
			player[7] = 3;
		} else if (velocityY > -1802) {
			player[7] = 2;
		} else if (velocityX > 7208 || velocityY > -5406) {
			player[7] = 1;
		} else if (velocityX <= 7208) {
			player[7] = 0;
		}
	}
	
	private void spawnObstacle() {
		// Reuses the five particle slots in turn, the oldest first.
		int index = spawnCounter++ % 5;
		int[] data = particles[index];
		data[0] = player[0] - fromPixels(Resources.getImageWidth(129) >> 2);
		data[7] = 0;
		data[10] = 1;
	}
	
	private boolean checkObstacleHit() {
		int i = 0;
		
		while (i < obstacles.length) {
			int[] obstacle = obstacles[i];
			
			// Only obstacles with zero vy can be grabbed; resetObstacles gives scattered ones a
			// vertical speed, which lasts until respawnObstacle clears it.
			if (overlaps(player, obstacle) && obstacle[3] == 0) {
				targetObstacle = obstacle;
				collected[i] = true;
				hitCount = 1;
				setState(9);
				return true;
			}
			
			i++;
		}
		
		return false;
	}
	
	private void updateFlight() {
		if (cameraState == 0 && player[1] < -270336) {
			setCameraState(1);
		}
		
		// Flight ends near the ground: the stack scatters and the player lands.
		if (player[1] > -2703) {
			resetObstacles();
			player[3] = 0;
			setState(6);
			return;
		}
		
		// Obstacles count as reached within 37.5% of image 78's size on each side of the target.
		int detectWidth = fromPixels(Resources.getImageWidth(78)) * 75 / 200;
		int detectHeight = fromPixels(Resources.getImageHeight(78)) * 75 / 200;
		
		for (int i = 0; i < 5; i++) {
			int[] data = obstacles[i];
			
			if (!collected[i] && 
				data[0] > targetObstacle[0] - detectWidth && 
				data[0] < targetObstacle[0] + detectWidth &&
				data[1] > targetObstacle[1] - detectHeight &&
				data[1] < targetObstacle[1] + detectHeight) {
				// A running average toward full: 51200 with hitCount 1 becomes (51200 + 102400) /
				// 2 = 76800.
				bonusScore = (bonusScore * hitCount + 102400) / (hitCount + 1);
				hitCount++;
				collected[i] = true;
			}
		}
		
		// Horizontal speed is kept within 7208..25600.
		player[2] -= 324;
		
		if (player[2] < 7208) {
			player[2] = 7208;
		} else if (player[2] > 25600) {
			player[2] = 25600;
		}
		
		player[3] += 324;
		
		// While falling, each held obstacle adds forward speed and extra fall speed.
		if (player[3] > 324) {
			player[2] += 144 * hitCount + 396;
			player[3] += 36 * hitCount;
		}
		
		if (GameCanvas.isFireHeld() && bonusScore > 0) {
			// The drain slows as more obstacles are held: 5120 per update with one, 1024 with
			// five.
			bonusScore -= 1024 * (6 - hitCount);
			// player[1] is below -2703 here, so the shifted term is negative and the min term
			// grows with height: at y -206703 with hitCount 1 it is 648 * -200 / 199 = -651, so vx
			// changes by 414 - 651 = -237.
			player[2] += 414 + MathUtil.min(0,
					(630 + 18 * hitCount) * (player[1] - -2703 >> 10) / 199);
			player[3] += -450 + MathUtil.min(0,
					(1081 + 54 * hitCount) * (player[1] - -2703 >> 10) / 199);
			if (targetObstacle[10] == 0) {
				targetObstacle[7] = 0;
				targetObstacle[10] = 1;
			}
		}
		
		// The target rides 3 px right of the player and just above the top of its frame, and every
		// collected obstacle copies the whole array, animation state included, so the stack moves
		// as one.
		targetObstacle[0] = player[0] + fromPixels(3);
		targetObstacle[1] = player[1] - fromPixels(Resources.getImageHeight(currentFrame(player)) - 2);
		targetObstacle[2] = player[2];
		targetObstacle[3] = player[3];
		
		for (int i = 0; i < 5; i++) {
			if (collected[i]) {
				System.arraycopy(targetObstacle, 0, obstacles[i], 0, targetObstacle.length);
			}
		}
	}
	
	private void resetObstacles() {
		hitCount = 0;
		bonusScore = 0;
		
		for (int i = 0; i < 5; i++) {
			if (collected[i]) {
				int[] obstacle = obstacles[i];
				// Flings each held obstacle up and forward, looping its animation, and releases
				// it.
				obstacle[2] = GameCanvas.random(6307, 9460);
				obstacle[3] = -GameCanvas.random(6307, 9460);
				obstacle[10] = 2;
				collected[i] = false;
			}
		}
	}
	
	private void updateSprites() {
		for (int i = 0; i < sprites.length; i++) {
			int[] sprite = sprites[i];
			// scaleByUnit returns the velocity unchanged, so positions simply add velocity once
			// per update.
			sprite[0] += scaleByUnit(sprite[2]);
			sprite[1] += scaleByUnit(sprite[3]);
			if (sprite[4] == 0) {
				updateAnimation(sprite);
			}
		}
		
		// Once the ground piece's right edge leaves the screen, it jumps ahead by a random amount.
		if (toPixelX(groundData[0] - cameraX) + Resources.getImageWidth(groundData[6]) < 0) {
			groundData[0] += GameCanvas.random(360448, 540672);
		}
		
		for (int i = 0; i < obstacles.length; i++) {
			int[] data = obstacles[i];
			
			// Obstacles that outrun the player reappear behind it, and slower ones that fall
			// behind reappear ahead; either way respawnObstacle clears vy, making them grabbable
			// again.
			if (data[0] > 198246 + cameraX && data[2] > player[2]) {
				respawnObstacle(data, true);
			} else if (data[0] < -27033 + cameraX && data[2] < player[2]) {
				respawnObstacle(data, false);
			}
		}
	}
	
	private void updateCamera() {
		int tmp;
		
		// The camera snaps to keep the player at most 117145 from its left edge, and past 90112 it
		// pans 5406 per update.
		if ((tmp = player[0]) > 117145) {
			if (tmp - cameraX > 117145) {
				cameraX = tmp - 117145;
			} else if (tmp - cameraX > 90112) {
				cameraX += 5406;
			}
			// The distance is measured from the start x 75694: x 251694 gives (176000 >> 10) =
			// 171, then 171 * 10 * 64 / 176 = 621.
			distance = tmp - 75694 >> 10;
			distance *= 10;
			distance *= 64;
			distance /= 176;
		}
		
		tmp = player[1];
		int offY = -(super.height << 10);
		// The camera rises only once the player is above 65% of the panel height.
		offY = offY * 65 / 100;
		
		if (tmp < offY) {
			cameraY = tmp - offY;
		} else {
			cameraY = 0;
		}
	}
	
	private void respawnObstacle(int[] data, boolean centerSpawn) {
		// true places the obstacle 27033 to 207257 left of the camera, false places it 198246 to
		// 360448 to the right.
		data[0] = cameraX + (centerSpawn ? GameCanvas.random(-207257, -27033) : GameCanvas.random(198246, 360448));
		data[1] = GameCanvas.random(-171212, -135168);
		data[2] = GameCanvas.random(2703, 6307);
		data[3] = 0;
	}
	
	private int getElapsedTime() {
		return (int) (System.currentTimeMillis() - startTime);
	}
	
	private void updateIdle() {
		updateSpawnTimer();
		
		// Walks the hazard right by 2162 per update until it reaches 50462, or starts at once on
		// fire.
		if (hazardData[0] < 50462) {
			hazardData[0] += 2162;
		} else {
			setState(1);
		}
		
		if (GameCanvas.firePressed()) {
			setState(1);
		}
	}
	
	private void updateStandby() {
		updateSpawnTimer();
		
		// Waits for both the hazard and the sign one-shot animations to finish.
		if (hazardData[10] == 0) {
			if (signData[10] == 0) {
				setState(2);
			}
		}
	}
	
	private void updateStart() {
		updateSpawnTimer();
		
		if (GameCanvas.firePressed()) {
			setState(3);
		}
	}
	
	private void updateSpawnTimer() {
		// Replays the player's idle animation once every 2 to 6 seconds.
		if (nextSpawnTime < elapsedTime) {
			nextSpawnTime = elapsedTime + GameCanvas.random(2000, 6000);
			player[7] = 0;
			setAnimation(player, 1);
		}
	}
	
	private void setAnimation(int[] data, int state) {
		// The parameter state here is the animation mode, 1 for once or 2 for loop, not the state
		// field; the first frame change comes one delay from now.
		data[10] = state;
		data[9] = elapsedTime + data[8];
	}
	
	private void updateAnimation(int[] data) {
		if (data[10] == 0) {
			return;
		}
		// Advances at most one frame per update; when far behind, the next time resets to now
		// instead of catching up.
		if (data[9] < elapsedTime) {
			data[9] += data[8];
			
			if (elapsedTime > data[9]) {
				data[9] = elapsedTime;
			}
			
			data[7]++;
		}
		// A one-shot animation stays on its last frame and stops; a loop wraps to frame 0.
		if (data[7] >= frames[data[6]].length) {
			switch (data[10]) {
			case 1:
				data[7]--;
				data[10] = 0;
				break;
			case 2:
				data[7] = 0;
				break;
			}
		}
	}
	
	/**
	 * Holds only seven fields, x through image, with type 1.
	 */
	private static int[] newSprite(int imageIndex, int off1, int off2) {
		return new int[] {off1,
								 off2, 
								 0, 0, 1, 
								 36, 
								 imageIndex};
	}
	
	// Data layout: x, y, vx, vy, type, anchor, image, frame, delay, next frame time, animation mode
	private static int[] newObstacle(int imageIndex, int state, int off1, int off2) {
		return new int[] {off1, 
								 off2, 0, 
								 0, 0, 
								 36, 
								 imageIndex, 0, 100, 
								 0, state};
	}
	
	/**
	 * Boxes extend right and up from the x, y position, matching the bottom-left anchor; strict
	 * comparisons mean edges that only touch do not overlap.
	 */
	private boolean overlaps(int[] data1, int[] data2) {
		int x1 = toPixelX(data1[0]);
		int y1 = toPixelX(data1[1]);
		int frame = currentFrame(data1);
		int x1Width = x1 + Resources.getImageWidth(frame);
		int y1Height = y1 - Resources.getImageHeight(frame);
		
		int x2 = toPixelX(data2[0]);
		int y2 = toPixelX(data2[1]);
		frame = currentFrame(data2);
		int x2Width = x2 + Resources.getImageWidth(frame);
		int y2Height = y2 - Resources.getImageHeight(frame);
		
		if (x1 < x2Width && x1Width > x2 && y1Height < y2 && y1 > y2Height) {
			return true;
		}
		return false;
	}
	
	private int currentFrame(int[] data) {
		return frames[data[6]][data[7]];
	}
	
	private static int getUnitScale() {
		return unitScale;
	}
	
	private int scaleByUnit(int value) {
		// Both factors are unitScale, so this returns value unchanged while 50 * value fits in an
		// int.
		return getUnitScale() * value / unitScale;
	}
	
	private int toPixelX(int screenX) {
		// Whole world units first, then scaled: 100 units on a 240 px screen give 100 * 1396 >> 10
		// = 136 px.
		return (screenX >> 10) * scale >> 10;
	}
	
	private int fromPixels(int pixel) {
		// The inverse of toPixelX: on a 176 px screen, fromPixels(20) = (20 << 20) / 1024 = 20480.
		return (pixel << 20) / scale;
	}
}
