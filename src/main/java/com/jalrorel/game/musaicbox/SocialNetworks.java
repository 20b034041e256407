/*
 * Shows a set of share buttons over the game canvas and turns a tap or key press on one of them
 * into a share action. initLockedImage or init load a normal and a highlighted image for each
 * network id, build one int record per button, lay the buttons out and start a slide-in animation.
 * The host passes input through setStylusState and setKey, calls process once per frame and draw
 * while painting. process reads the latched input, moves the buttons, and on a completed press
 * opens a share URL through platformRequest, runs the blocking SMS form, or closes the panel
 * through deinit. All state is static, so only one panel exists at a time.
 */
package com.jalrorel.game.musaicbox;

import java.util.Vector;

public class SocialNetworks {

	/**
	 * Values of snState; while it is SN_STATE_MOVE, process ignores button input and only moves
	 * the buttons.
	 */
	private static final int	SN_STATE_NONE				= 0;
	private static final int	SN_STATE_MOVE				= 1;
	/*SOCIAL NETWORKS*/
	private static final int	SOCIAL_NETWORKS_COUNT		= 8;
	/**
	 * Network ids; each id is also the suffix of its image files, "sn_<id>" and "sn_<id>_h".
	 * SN_CLOSE is the id of the close button appended when needCloseButton is set.
	 */
	public static final int	SN_SMS						= 0;
	public static final int	SN_VKONTAKTE				= 1;
	public static final int	SN_FACEBOOK					= 2;
	public static final int	SN_TWITTER					= 3;
	public static final int	SN_MAIL						= 4;
	public static final int	SN_BUZZ						= 5;
	public static final int	SN_ODNOKLASSNIKI			= 6;
	public static final int	SN_UCRAFT					= 7;
	public static final int	SN_CLOSE					= 255;
	/**
	 * Return codes of process: WORK keeps the panel running, CLOSE means deinit already ran,
	 * NO_INIT means the panel is not enabled and initialised, and CALL_UCRAFT leaves that action
	 * to the caller.
	 */
	public static final int	SN_P_STATE_WORK				= -1;
	public static final int	SN_P_STATE_CLOSE			= 1;
	public static final int	SN_P_STATE_NO_INIT			= 2;
	public static final int	SN_P_STATE_CALL_UCRAFT		= 7;
	/*DATA*/
	private static final int	SN_B_X						= 0;
	/**
	 * Indexes into each snButtons record. X is the horizontal centre and Y the top edge, matching
	 * the HCENTER|TOP anchor in drawButton and the hit test in inButton. END_X and END_Y hold the
	 * animation target, and SN_B_DATA_SIZE is the record length.
	 */
	private static final int	SN_B_Y						= 1;
	private static final int	SN_B_SOCIAL_ID				= 2;
	private static final int	SN_B_W						= 3;
	private static final int	SN_B_H						= 4;
	private static final int	SN_B_END_X					= 5;
	private static final int	SN_B_END_Y					= 6;
	private static final int	SN_B_DATA_SIZE				= 7;												// last data!!!
	/**/
	private static final int	SN_MOVE_TYPE_FROM_TOP		= 0;
	/*ACTION STATE*/
	public static final int	ST_CORRECT_PRESSED			= 10;
	/**
	 * Stylus states passed to setStylusState; ST_AFTER_PRESSED and ST_NONE are internal states
	 * that getStylusParam uses to report a press or a release once.
	 */
	public static final int	ST_RELEASED					= 0;
	public static final int	ST_PRESSED					= 1;
	public static final int	ST_DRAGGED					= 2;
	public static final int	ST_AFTER_PRESSED			= -2;
	public static final int	ST_NONE						= -1;
	/*URL*/
	private static final String	SN_URL_VKONTAKTE			= "http://vkontakte.ru/share.php?url=";
	private static final String	SN_URL_FACEBOOK				= "http://m.facebook.com/sharer.php?u=";
	private static final String	SN_URL_TWITTER				= "https://mobile.twitter.com/home?status=";
	private static final String	SN_URL_ODNOKLASSNIKI		= null;
	private static final String	SN_URL_MAIL					= "http://connect.mail.ru/share?url=";
	private static final String	SN_URL_BUZZ					= "http://www.google.com/buzz/post?url=";
	private static final String[] SN_URL_DATA				= new String[] {
		"", SN_URL_VKONTAKTE,
		SN_URL_FACEBOOK, SN_URL_TWITTER,
		SN_URL_MAIL, SN_URL_BUZZ
	};
	/**
	 * Parallel to SN_URL_DATA and indexed by network id, like the image, description and
	 * achievement tables below: the query parameter each share endpoint takes, empty where it
	 * takes none.
	 */
	private static final String[] SN_TITLE_DATA				= {	"", "&title=",
														"&t=", "&text=",
														"&title=", "&message="
													};
	private static final String[] SN_IMG_DATA				= {	"", "&image=",
														"", "",
														"&imageurl=", "&imageurl="
													};
	private static final String[] SN_DESCRIPTION_DATA		= {	"", "&description=",
														"", "",
														"&description=", ""
													};
	private static final String[] SN_ACH_DATA				= {	"", "&image=http%3A%2F%2Fwap.gamestudio.example%2Fres%2Fach%2F",
														"", "",
														"", ""
													};
	// It's public
	public static int[][] snButtons;

	/**
	 * Page being shared. setAchUrl and setRecordUrl set it to base + id + language parameter, and
	 * every share builder encodes it into its link.
	 */
	public static String snGameUrl;
	public static String snGameUrlAch;
	public static String snGameUrlRecord;
	/**
	 * snGameTitle holds the URL-encoded title and plainGameTitle the raw title; the tweet builder
	 * needs the raw one so that it can count characters before encoding.
	 */
	public static String snGameTitle;
	public static String plainGameTitle;
	public static String snGameImgUrl;
	public static String snGameDescription;
	public static String snCurrLang;
	public static boolean snGameNoParse;
	/**
	 * When snSmsText is null or empty, the string form of initLockedImage adds no SMS button.
	 */
	public static String snSmsText;
	public static String snSmsError;
	 public static String snSmsOk;
	/**
	 * Labels for the SMS form; SendSMS replaces any null label with an English default.
	 */
	public static String snFormName;
	public static String snFormNumberText;
	public static String snFormOk;
	public static String snFormCancel;
	/**
	 * Key latches written by setKey; releasedKey clears them at the end of each process call, so
	 * every press acts during a single frame.
	 */
	private static int key, preKey;
	private static boolean fire, up, down, left, right;
	/**
	 * isInit needs both flags: snEnable comes from setEnable, and snInit is set by a successful
	 * init and cleared by deinit.
	 */
	private static boolean snEnable = false;
	private static boolean snInit = false;
	private static MIDlet snMainPointer;
	private static Canvas snMainCanvas;
	/**
	 * First half holds the normal images and second half the highlighted ones, both indexed by
	 * position in snSocialNetworks. With 3 networks there are 6 slots, and the highlighted image
	 * of position 1 is slot 4.
	 */
	private static Image[] snImageData;
	private static int[] snSocialNetworks;
	/**
	 * Set when initLockedImage has preloaded the images. init(MIDlet) works only while it is set,
	 * and deinit(false) keeps the images while it is set.
	 */
	private static boolean snLockedImage = false;
	private static int snMainCanvasWidth;
	private static int snMainCanvasHeight;
	/**
	 * snActivateNetwork is the highlighted button index (the cursor) and snTargetNetwork the
	 * button where the current press began; -1 means none.
	 */
	private static int snActivateNetwork = -1;
	private static int snTargetNetwork = -1;
	/**
	 * Adds an SN_CLOSE button, starts the cursor on button 0 and stops processGame from closing
	 * the panel on game keys.
	 */
	public static boolean needCloseButton = false;
	/*ANIMATION STATE*/
	private static int snState = SN_STATE_NONE;
	/**
	 * Animation state set by mg_prepareMove: direction, speed in pixels per frame, and the button
	 * index the moving group reaches to.
	 */
	private static int snMoveType;
	private static boolean snMoveComes;
	private static int snVelocity;
	private static int snMoveCurrButton = -1;
	private static int snMoveInc = 0; // Waterfall to up - inc is -1 else inc is 1
	private static boolean snJustClose = false;
	private static char[] hexChar = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Position i of strSocNet selects ID_SOCNET[i] when that character is '1'. For example,
	 * "10100" gives ids 1 and 3, and a set SMS text appends SN_SMS, giving [1, 3, 0]. A '1' beyond
	 * the fifth character has no entry in ID_SOCNET. Nothing happens unless setEnable(true) ran
	 * first, and initLocalization must already have set the SMS text.
	 */
	public static final void initLockedImage(String strSocNet, String path, boolean needCloseButton) {
		if (isEnable()) {
			int[] ID_SOCNET = {
				SN_VKONTAKTE, SN_FACEBOOK, SN_TWITTER, SN_MAIL, SN_BUZZ
			};
			int n = strSocNet.length();
			Vector tmp = new Vector();
			for (int i = 0; i < n; i++) {
				if (strSocNet.charAt(i) == '1') {
					tmp.addElement(new Integer(ID_SOCNET[i]));
				}
			}
			if (snSmsText != null && !snSmsText.equals("")) {
				tmp.addElement(new Integer(SN_SMS));
			}
			n = tmp.size();
			int[] idSocNet = new int[n];
			for (int i = 0; i < n; i++) {
				idSocNet[i] = ((Integer)tmp.elementAt(i)).intValue();
			}
			initLockedImage(idSocNet, path, needCloseButton);
		}
	}

	/**
	 * Preloads images from the folder chosen by screen size. A missing normal image disables the
	 * whole panel and stops loading. The close flag is kept only if the last button's image
	 * loaded.
	 */
	public static final void initLockedImage(int[] socialNetworks, String path, boolean needCloseButton) {
		snLockedImage = true;
		if (socialNetworks != null) {
			// Prepare locked image
			if (needCloseButton) {
				snSocialNetworks = new int[socialNetworks.length + 1];
				System.arraycopy(socialNetworks, 0, snSocialNetworks, 0, socialNetworks.length);
				snSocialNetworks[snSocialNetworks.length - 1] = SN_CLOSE; // Close
			} else {
				snSocialNetworks = socialNetworks;
			}
			snImageData = new Image[snSocialNetworks.length << 1];
			snButtons = new int[snSocialNetworks.length][];
			for (int i = 0; i < snSocialNetworks.length; i++) {
				// For example, path "/ui" on a 240-pixel screen gives "/s/ui/sn_2"; loadImage then
				// tries ".png" and then ".jpg".
				snImageData[i] = loadImage(selectGraphicsSize() + path + "/sn_" + snSocialNetworks[i]);
				snImageData[snSocialNetworks.length + i] = loadImage(selectGraphicsSize() + path + "/sn_" + snSocialNetworks[i] + "_h"); // Highlighted when select
				if (snImageData[i] == null) {
					snEnable = false;
					snLockedImage = false;
					break;
				}
				snButtons[i] = addButton(snSocialNetworks[i]);
			}
			SocialNetworks.needCloseButton = needCloseButton && snImageData[snSocialNetworks.length - 1] != null;
		}
	}
	
	/**
	 * Chooses the image folder from the shorter screen side: a 240x320 screen gives "/s", 320x480
	 * gives "/m" and 360x640 gives "/b".
	 */
	public static String selectGraphicsSize() {
		String res = null;
		int val = Math.min(Game.W, Game.H);
		if (val <= 240) {
			res = "/s";
		}else if (val <= 320) {
			res = "/m";
		}else {
			res = "/b";
		}
		return res;
	}

	public static final void initLocalization(String lang) {
		initLocalization(lang, null, null, null, null, null, null, null);
	}

	/**
	 * Clears snLockedImage, so init(MIDlet) returns early until initLockedImage runs again.
	 */
	public static final void initLocalization(String lang, String smsText, String formName, String formNumberText, String formOk, String formCancel, String smsError, String smsOk) {
		snCurrLang = lang;

		snLockedImage = false;

		snSmsText = smsText;
		snSmsError = smsError;
		snSmsOk = smsOk;
		snFormName = formName;
		snFormNumberText = formNumberText;
		snFormOk = formOk;
		snFormCancel = formCancel;
	}

	/**
	 * Requires the current displayable to be a Canvas, because it casts it to read the canvas
	 * size. Images come from path without a size folder. Images already loaded are reused when
	 * slot 0 is filled. If an image is missing, it returns before setting snInit, so isInit stays
	 * false.
	 */
	public static final void init(MIDlet main, int[] socialNetworks, String path) {
		snJustClose = false;
		if (path == null) {
			path = "";
		}
		// Set main pointer
		snMainPointer = main;
		if (snMainPointer == null) {
			return;
		}
		snMainCanvas = (Canvas)Display.getDisplay(snMainPointer).getCurrent();
		snMainCanvasWidth = snMainCanvas.getWidth();
		snMainCanvasHeight = snMainCanvas.getHeight();
		// set empty buttons
		if (socialNetworks != null) {
			if (needCloseButton) {
				snSocialNetworks = new int[socialNetworks.length + 1];
				System.arraycopy(socialNetworks, 0, snSocialNetworks, 0, socialNetworks.length);
				snSocialNetworks[snSocialNetworks.length - 1] = SN_CLOSE; // Close
			} else {
				snSocialNetworks = socialNetworks;
			}
			// Prepare buttons
			if (snImageData == null || snImageData[0] == null) {
				// The array keeps normal images in its first half and highlighted ones in its
				// second half, so it needs twice as many slots as there are buttons.
				snImageData = new Image[snSocialNetworks.length << 1];
			}
			snButtons = new int[snSocialNetworks.length][];
			for (int i = 0; i < snSocialNetworks.length; i++) {
				// Load data
				if (snImageData[i] == null) {
					// The highlighted image may be missing; drawButton then falls back to the
					// normal one.
					snImageData[i] = loadImage(path + "/sn_" + snSocialNetworks[i]);
					snImageData[snSocialNetworks.length + i] = loadImage(path + "/sn_" + snSocialNetworks[i] + "_h"); // Highlighted when select
				}
				if (snImageData[i] == null) {
					return;
				} else {
					snButtons[i] = addButton(snSocialNetworks[i]);
				}
			}
			// calc each button pos
			calcButtonPos();
			// prepare move
			prepareMove(SN_MOVE_TYPE_FROM_TOP, true);
			// Clear cursor
			snActivateNetwork = needCloseButton ? 0 : -1;
			// No press in progress, so the first stylus event or key starts a fresh selection.
			snTargetNetwork = -1;
			// Set pressed param
			snInit = true;
		}
	}

	/**
	 * Reuses the records and images from initLockedImage and only re-reads the canvas size and
	 * re-lays out the buttons, so nothing is loaded here.
	 */
	public static final void init(MIDlet main) {
		if (!snLockedImage || snImageData == null || snButtons == null || snSocialNetworks == null) {
			return;
		}

		snJustClose = false;
		// Set main pointer
		snMainPointer = main;
		if (snMainPointer == null) {
			return;
		}
		snMainCanvas = (Canvas)Display.getDisplay(snMainPointer).getCurrent();
		snMainCanvasWidth = snMainCanvas.getWidth();
		snMainCanvasHeight = snMainCanvas.getHeight();
		// calc each button pos
		calcButtonPos();
		// mg_calcButton runs after calcButtonPos and rewrites X and Y of every button, so the
		// bottom row is the layout that is used.
		mg_calcButton();
		// prepare move
		prepareMove(SN_MOVE_TYPE_FROM_TOP, true);
		// Clear cursor
		snActivateNetwork = needCloseButton ? 0 : -1;
		snTargetNetwork = -1;
		// Set pressed param
		snInit = true;
	}

	/**
	 * Sets the title first, so that the share text is ready before the panel appears.
	 */
	public static final void init(MIDlet main, String title) {
		setTitle(title);
		init(main);
	}

	/**
	 * With closeApp false and preloaded images, the buttons and images stay for the next
	 * init(MIDlet). Otherwise they are dropped. The game is redrawn only when the app keeps
	 * running.
	 */
	public static final void deinit(boolean closeApp) {
		if (!snLockedImage || closeApp) {
			snSocialNetworks = null;
			snImageData = null;
			snButtons = null;
		}
		snMainPointer = null;
		snMainCanvas = null;
		Utils.gc(0);
		snInit = false;
		snJustClose = false;

		if (!closeApp) {
			Game.forceRedraw();
		}
	}

	/**
	 * Both forms are kept: the encoded title for query strings and the raw one for measuring the
	 * tweet length.
	 */
	public static final void setTitle(String title) {
		snGameTitle = urlEncode(title);
		plainGameTitle = title;
	}

	public static final void setEnable(boolean enable, String achUrl, String recordUrl) {
		snEnable = enable;
		snGameUrlAch = achUrl;
		snGameUrlRecord = recordUrl;
	}

	/**
	 * For example, snGameUrlAch "A", achId 3 and language "en" give "A3&lang=en".
	 */
	public static final void setAchUrl(int achId) {
		snGameUrl = snGameUrlAch + achId + getLangParam();
	}

	public static final void setRecordUrl(int recordId) {
		snGameUrl = snGameUrlRecord + recordId + getLangParam();
	}

	/**
	 * Order matters: stylus input is latched first, game keys may close the panel, buttons react
	 * only while not animating, key latches are cleared, and then the animation advances one step.
	 * Keys are handled only after the stylus state has settled on a handled release, because each
	 * stylus branch comes first.
	 */
	public static final int process() {
		if (!isInit()) {
			return SN_P_STATE_NO_INIT;
		}
		// Get stylus parametrs
		getStylusParam();
		//button not click and back or akt menu
		processGame();
		if (!isInit()) {
			return SN_P_STATE_CLOSE; // a game key closed the panel
		}
		if (snState == SN_STATE_NONE) {
			if (stState == ST_PRESSED) {
				// A press records both the highlighted button and the start button of this press.
				snActivateNetwork = snTargetNetwork = getPressedPos(stX, stY);
			} else if (stState == ST_DRAGGED) {
				// draw who selected
				snActivateNetwork = getPressedPos(stX, stY);
				// Dragging off the button where the press began drops the target, so the later
				// release does nothing.
				if (snActivateNetwork != snTargetNetwork) {
					snTargetNetwork = -1; // rise from the button
				}
			} else if (stState == ST_RELEASED && stLastState != ST_RELEASED) {
				// A click needs the release to fall on the same button where the press began.
				if (snTargetNetwork != -1 && getPressedPos(stX, stY) == snTargetNetwork) {
					// released from this button
					snActivateNetwork = -1;
					if (snButtons[snTargetNetwork][SN_B_SOCIAL_ID] != SN_CLOSE) {
						return processClick();
					}
					// For the close button, the panel first slides out; when the last button
					// leaves, the animation calls processClick, which closes because the target is
					// still SN_CLOSE.
					prepareMove(snMoveType, false);
				} else {
					// released from another button
					snActivateNetwork = -1;
					snTargetNetwork = -1;
				}
			} else if (fire && snActivateNetwork != -1) {
				snTargetNetwork = snActivateNetwork;
			} else if (!fire && snActivateNetwork == snTargetNetwork && snActivateNetwork != -1) {
				if (snButtons[snTargetNetwork][SN_B_SOCIAL_ID] != SN_CLOSE) {
					return processClick();
				}
				prepareMove(snMoveType, false);
			} else if (left) {
				snActivateNetwork--;
				if (snActivateNetwork < 0) {
					snActivateNetwork = snButtons.length - 1;
				}
			} else if (right) {
				snActivateNetwork++;
				if (snActivateNetwork > snButtons.length - 1) {
					snActivateNetwork = 0;
				}
			}

		}
		
		releasedKey();

		// if not none state of button - animate
		if (snState == SN_STATE_MOVE) {
			switch (snMoveType) {
				case SN_MOVE_TYPE_FROM_TOP:
					// snMoveInc is positive only when sliding in with more than one button; the
					// loop moves buttons 0..snMoveCurrButton, which is all of them, by the same
					// step.
					if (snMoveInc > 0) {
						for (int idx = 0; idx < snMoveCurrButton + 1; idx++) {
							int[] data = snButtons[idx];
							data[SN_B_Y] += snVelocity;
							if (snMoveComes && (snVelocity > 0 && data[SN_B_Y] > data[SN_B_END_Y] || snVelocity < 0 && data[SN_B_Y] < data[SN_B_END_Y])) {
								// Button 0 ends highest, so it comes last in a column; in a row all
								// come together.
								data[SN_B_Y] = data[SN_B_END_Y];
								if (idx == 0) {
									snState = SN_STATE_NONE;
								}
							} else if (!snMoveComes && (snVelocity < 0 && data[SN_B_Y] < data[SN_B_END_Y] || snVelocity > 0 && data[SN_B_Y] > data[SN_B_END_Y])) {
								if (idx == snMoveCurrButton) {
									snState = SN_STATE_NONE;
									snMainCanvas.repaint();
									return processClick();
								}
							}
						}
					} else {
						// Sliding out (and sliding in a single button) moves the buttons from the
						// last index down to snMoveCurrButton, which is 0, so all buttons move;
						// button 0 reaching its end finishes the move.
						for (int idx = snButtons.length - 1; idx >= snMoveCurrButton; idx--) {
							int[] data = snButtons[idx];
							data[SN_B_Y] += snVelocity;
							if (snMoveComes && (snVelocity > 0 && data[SN_B_Y] > data[SN_B_END_Y] || snVelocity < 0 && data[SN_B_Y] < data[SN_B_END_Y])) {
								// User come button - in last
								data[SN_B_Y] = data[SN_B_END_Y];
								if (idx == 0) {
									snState = SN_STATE_NONE;
								}
							} else if (!snMoveComes && (snVelocity < 0 && data[SN_B_Y] < data[SN_B_END_Y] || snVelocity > 0 && data[SN_B_Y] > data[SN_B_END_Y])) {
								data[SN_B_Y] = data[SN_B_END_Y];
								if (idx == 0) {
									snState = SN_STATE_NONE;
									snMainCanvas.repaint();
									return processClick();
								}
							}
						}
					}
					// Clamping keeps snMoveCurrButton inside the array, so it stays at length-1 or
					// at 0 once it reaches either end.
					snMoveCurrButton += snMoveInc;
					if (snMoveCurrButton >= snButtons.length) {
						snMoveCurrButton = snButtons.length - 1;
					} else if (snMoveCurrButton < 0) {
						snMoveCurrButton = 0;
					}
					break;

				default:
					break;
			}
		}
		return SN_P_STATE_WORK;
	}

	/**
	 * Without a close button, certain Game.state and Game.key values close the panel; with a close
	 * button those keys are ignored.
	 */
	private static void processGame() {
		if (needCloseButton) {
			/* nothing*/
		} else if ((Game.state == 5 && (Game.key == 16 || Game.key == 32)) || (!Game.hintMinimized && (Game.key == 16 || Game.key == 32 || Game.key == 64))) {
			deinit(false);
		}
	}

	/**
	 * Closes when snJustClose is set or the target is the close button. Otherwise the target is
	 * either the SMS button or a network with a URL. The target is reset before the action, so a
	 * repeat needs a new press.
	 */
	private static final int processClick() {
		if (snJustClose || snTargetNetwork != -1 && snButtons[snTargetNetwork][SN_B_SOCIAL_ID] == SN_CLOSE) {
			deinit(false);
			return SN_P_STATE_CLOSE;
		} else {
			// When there is no SMS button, getSocialPos returns -1, so any valid target takes the
			// URL path.
			if (getSocialPos(SN_SMS, snSocialNetworks) != snTargetNetwork) {
				Statistic.incSocialStatistic(snButtons[snTargetNetwork][SN_B_SOCIAL_ID]);
				String url = getSocialURL(snButtons[snTargetNetwork][SN_B_SOCIAL_ID]);
				int target = snTargetNetwork;
				snTargetNetwork = -1;
				// Ids without a share URL (SMS, close and the ones without a builder) end up here;
				// only the SN_UCRAFT button asks the caller to act.
				if (url == null) {
					if (getSocialPos(SN_UCRAFT, snSocialNetworks) != target) {
						return SN_P_STATE_WORK;
					} else {
						/*Caller handles the ucraft call*/
						return SN_P_STATE_CALL_UCRAFT;
					}
				}
				// In MIDP, platformRequest returns true when the MIDlet must exit before the
				// request can be served, so only then is the app destroyed.
				if (!platformRequest(url)) {
					return SN_P_STATE_WORK;
				}
				snMainPointer.notifyDestroyed();
			} else if (getSocialPos(SN_SMS, snSocialNetworks) == snTargetNetwork) {
				Statistic.incSocialStatistic(SN_SMS);
				snTargetNetwork = -1;
				// initSmsNumberForm blocks until the user confirms or cancels, and the result form
				// is shown only after a number was entered.
				SendSMS send = new SendSMS();
				String numb = send.initSmsNumberForm(snMainPointer, new String[] {
					snFormName, snFormOk, snFormCancel, snFormNumberText, snSmsOk, snSmsError
				});
				if (numb != null) {
					boolean res = SMSHandler.sendMessage(numb, snSmsText);
					send.initSmsResForm(res);
				}
			}
			return SN_P_STATE_WORK;
		}
	}

	/**
	 * Buttons are drawn in array order with the anchor X centre, Y top, so later buttons paint
	 * over earlier ones where they overlap.
	 */
	public static final void draw(Graphics g) {
		if (!isInit()) {
			return;
		}
		for (int i = 0; i < snButtons.length; i++) {
			drawButton(g, snButtons[i], i);
		}
	}

	// Lays the buttons out in a row near the bottom of the screen
	public static final void mg_calcButton() {
		int xstart = 0;
		int xend = snMainCanvasWidth;
		int allW = 0;
		int allH = 0;
		int maxW = 0;
		int maxH = 0;
		for (int i = 0; i < snButtons.length; i++) {
			allW += snButtons[i][SN_B_W];
			allH += snButtons[i][SN_B_H];
			if (snButtons[i][SN_B_W] > maxW) {
				maxW = snButtons[i][SN_B_W];
			}
			if (snButtons[i][SN_B_H] > maxH) {
				maxH = snButtons[i][SN_B_H];
			}
		}
		int w = xend - xstart;
		// Splits the free width into equal gaps, one more than the number of buttons. For a width
		// of 240 and three buttons 40 wide: delta = 120/4 = 30, x starts at 30, and the centres
		// are 50, 120 and 190. The halved leftover term absorbs the division remainder.
		int delta = (w - allW) / (snSocialNetworks.length + 1);
		// Leaves a quarter of the tallest button as a margin below the row.
		int y = snMainCanvasHeight - maxH - (maxH >> 2);
		int x = xstart + ((w - (((snSocialNetworks.length + 1) * delta) + allW)) >> 1) + delta;
		for (int i = 0; i < snButtons.length; i++) {
			snButtons[i][SN_B_X] = x + (snButtons[i][SN_B_W] >> 1);
			snButtons[i][SN_B_Y] = y;
			x += snButtons[i][SN_B_W] + delta;
		}
	}

	/**
	 * Speed is one twentieth of the canvas width per frame: upward (negative) when sliding in,
	 * downward when leaving. Sliding in stores the laid-out Y as the target and starts each button
	 * one button-height below the screen; leaving targets that same off-screen Y. A width of 240
	 * gives 12 pixels per frame.
	 */
	public static final void mg_prepareMove(int moveType, boolean comes) {
		snMoveType = moveType;
		snMoveComes = comes;
		snVelocity = -snMainCanvasWidth / 20;
		if (!snMoveComes) {
			snVelocity = -snVelocity;
		}
		switch (snMoveType) {
			case SN_MOVE_TYPE_FROM_TOP:
				for (int i = 0; i < snButtons.length; i++) {
					int[] data = snButtons[i];
					if (snMoveComes) {
						data[SN_B_END_X] = data[SN_B_X];
						data[SN_B_END_Y] = data[SN_B_Y];
					} else {
						data[SN_B_END_X] = data[SN_B_X];
						data[SN_B_END_Y] = snMainCanvasHeight + data[SN_B_H];
					}
					if (snMoveComes) {
						data[SN_B_Y] = snMainCanvasHeight + data[SN_B_H];
					}
					if (snMoveComes) {
						snMoveCurrButton = snButtons.length - 1;
					} else {
						snMoveCurrButton = 0;
					}
					// inc
					snMoveInc = (snMoveCurrButton == 0 ? -1 : 1);
				}
				break;

			default:
				break;
		}

		snState = SN_STATE_MOVE;
	}

	/**
	 * Closes only when no button is targeted; a pending target leaves the panel open.
	 */
	public static final void mg_process_click() {
		if (snTargetNetwork == -1) {
			// Nothing targeted - close the panel
			deinit(false);
		}
	}

	// Private method
	private static final int[] addButton(int socialId) {
		// Needs the image at this id's position already loaded. With duplicate ids, every copy
		// uses the first copy's image.
		int socPos = getSocialPos(socialId, snSocialNetworks);
		int[] data = new int[SN_B_DATA_SIZE];
		data[SN_B_SOCIAL_ID] = socialId;
		data[SN_B_W] = snImageData[socPos].getWidth();
		data[SN_B_H] = snImageData[socPos].getHeight();
		return data;
	}

	/**
	 * Wide screens get a row at mid-height, tall screens a centred column. The gap starts as a
	 * quarter of the largest button and shrinks when the buttons would not fit. For 320x240 and
	 * four buttons 60 wide: delta 15, total 285, start x 17, centres 47, 122, 197 and 272.
	 */
	private static final void calcButtonPos() {
		int allW = 0;
		int allH = 0;
		int maxW = 0;
		int maxH = 0;
		for (int i = 0; i < snButtons.length; i++) {
			allW += snButtons[i][SN_B_W];
			allH += snButtons[i][SN_B_H];
			if (snButtons[i][SN_B_W] > maxW) {
				maxW = snButtons[i][SN_B_W];
			}
			if (snButtons[i][SN_B_H] > maxH) {
				maxH = snButtons[i][SN_B_H];
			}
		}
		int delta, x, y;
		if (snMainCanvasWidth >= snMainCanvasHeight) {
			delta = maxW >> 2;
			if (((snMainCanvasWidth - ((delta * (snSocialNetworks.length - 1)) + allW)) >> 1) < 0) {
				// to large
				delta = (snMainCanvasWidth - allW) / (snSocialNetworks.length - 1);
			}
			y = snMainCanvasHeight >> 1;
			x = (snMainCanvasWidth - ((delta * (snSocialNetworks.length - 1)) + allW)) >> 1;
			for (int i = 0; i < snButtons.length; i++) {
				snButtons[i][SN_B_X] = x + (snButtons[i][SN_B_W] >> 1);
				snButtons[i][SN_B_Y] = y;
				x += snButtons[i][SN_B_W] + delta;
			}
		} else {
			delta = maxH >> 2;
			if (((snMainCanvasHeight - ((delta * (snSocialNetworks.length - 1)) + allH)) >> 1) < 0) {
				// to large
				delta = (snMainCanvasHeight - allH) / (snSocialNetworks.length - 1);
			}
			y = (snMainCanvasHeight - ((delta * (snSocialNetworks.length - 1)) + allH)) >> 1;
			x = snMainCanvasWidth >> 1;
			for (int i = 0; i < snButtons.length; i++) {
				snButtons[i][SN_B_X] = x;
				snButtons[i][SN_B_Y] = y + (snButtons[i][SN_B_H] >> 1);
				y += snButtons[i][SN_B_H] + delta;
			}
		}
	}

	/**
	 * Buttons whose id is not in snSocialNetworks are skipped. The highlighted image is used only
	 * for the cursor button and only if it loaded.
	 */
	private static final void drawButton(Graphics g, int[] data, int i) {
		int socPos = getSocialPos(data[SN_B_SOCIAL_ID], snSocialNetworks);
		if (socPos == -1) {
			return;
		}
		if (snActivateNetwork == i && snImageData[snSocialNetworks.length + socPos] != null) {
			g.drawImage(snImageData[snSocialNetworks.length + socPos], data[SN_B_X], data[SN_B_Y], Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawImage(snImageData[socPos], data[SN_B_X], data[SN_B_Y], Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Strict comparisons leave the edges out. For X 100, W 40, Y 50 and H 40, hits need x in
	 * 81..119 and y in 51..89.
	 */
	private static final boolean inButton(int[] data, int x, int y) {
		return x < data[SN_B_X] + (data[SN_B_W] >> 1) && data[SN_B_X] - (data[SN_B_W] >> 1) < x && y < data[SN_B_Y] + data[SN_B_H] && data[SN_B_Y] < y;
	}

	/**
	 * Returns the first button in array order that contains the point, so overlapping buttons
	 * resolve to the lower index.
	 */
	private static final int getPressedPos(int x, int y) {
		for (int i = 0; i < snButtons.length; i++) {
			if (inButton(snButtons[i], x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 when there are no buttons, pos is too large, or the record was not built.
	 */
	public static final int getButtonHeight(int pos) {
		return snButtons == null || pos >= snButtons.length || snButtons[pos] == null ? 0 : snButtons[pos][SN_B_H];
	}

	// Private method
	private static final String getVkontakteURL() {
		// The single-parameter builders below all append the encoded game URL to a fixed share
		// prefix; they need snGameUrl set by setAchUrl or setRecordUrl.
		String ret = SN_URL_VKONTAKTE;
		ret += urlEncode(snGameUrl);
		return ret;
	}

	private static final String getFacebookURL() {
		String ret = SN_URL_FACEBOOK;
		ret += urlEncode(snGameUrl);
		return ret;
	}

	/**
	 * Drops the query part of the game URL, joins the raw title and the URL with a space, and adds
	 * tags in order while the text stays within 136 characters, stopping at the first tag that
	 * does not fit. A base of 118 characters takes " #gamestudio" (130) but not " #gaming" (138).
	 * Encoding happens after measuring.
	 */
	private static final String getTwitterURL() {
		String ret = SN_URL_TWITTER;
		String[] tags = new String[] {
			" #gamestudio", " #gaming", " #android"
		};
		int queryStart = snGameUrl.indexOf("?");
		String gameUrl;
		if (queryStart == -1) {
			gameUrl = snGameUrl;
		} else {
			gameUrl = snGameUrl.substring(0, queryStart);
		}
		String plainTweet = plainGameTitle + " " + gameUrl;
		for (int i = 0; i < tags.length; i++) {
			if ((plainTweet + tags[i]).length() <= 136) {
				plainTweet += tags[i];
			} else {
				break;
			}
		}
		ret += urlEncode(plainTweet);
		return ret;
	}

	private static final String getMailURL() {
		String ret = SN_URL_MAIL;
		ret += urlEncode(snGameUrl);
		return ret;
	}

	private static final String getBuzzURL() {
		String ret = SN_URL_BUZZ;
		ret += urlEncode(snGameUrl);
		return ret;
	}

	/**
	 * Starts with '&', so it joins a query string that the base URL already opened.
	 */
	private static final String getLangParam() {
		return snCurrLang == null ? "" : "&lang=" + snCurrLang;
	}

	// Public method
	public static final boolean isInit() {
		// Both flags are needed: enabled by setEnable and initialised by a successful init.
		return snEnable && snInit;
	}

	public static final boolean isEnable() {
		return snEnable;
	}

	/**
	 * Only one move type exists, so this forwards to mg_prepareMove unchanged.
	 */
	private static final void prepareMove(int moveType, boolean comes) {
		mg_prepareMove(moveType, comes);
	}

	/**
	 * Returns null for every id without a builder, including SN_SMS and SN_CLOSE; processClick
	 * treats null as "no link".
	 */
	private static final String getSocialURL(int socialId) {
		String ret = null;
		switch (socialId) {
			case SN_VKONTAKTE:
				ret = getVkontakteURL();
				break;
			case SN_FACEBOOK:
				ret = getFacebookURL();
				break;
			case SN_TWITTER:
				ret = getTwitterURL();
				break;
			case SN_MAIL:
				ret = getMailURL();
				break;
			case SN_BUZZ:
				ret = getBuzzURL();
				break;
			default:
				ret = null;
				break;
		}
		return ret;
	}

	/**
	 * Returns the first matching index or -1; the position, not the id, is what indexes
	 * snImageData.
	 */
	private static final int getSocialPos(int socialId, int[] data) {
		for (int i = 0; i < data.length; i++) {
			if (socialId == data[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Display label for an id; ids without a label fall to the default.
	 */
	private static String getSocialName(int id) {
		switch (id) {
			case SN_SMS:
				return "SMS";
			case SN_VKONTAKTE:
				return "VKONTAKTE";
			case SN_FACEBOOK:
				return "FACEBOOK";
			case SN_TWITTER:
				return "TWITTER";
			case SN_MAIL:
				return "MAIL MY WORLD";
			case SN_BUZZ:
				return "GOOGLE BUZZ";
			case SN_ODNOKLASSNIKI:
				return "ODNOKLASSNIKI";
			default:
				return "UNKNOW SOCIAL";
		}
	}

	/**
	 * The JPG is tried only when loading the PNG throws; a null returned without an exception is
	 * passed on. Returns null if both attempts fail.
	 */
	private static Image loadImage(String fileName) {
		Image img = null;
		try {
			img = Animation.loadPng(fileName + ".png", null);
		} catch (Exception e) {
			try {
				img = Image.createImage(fileName + ".jpg");
			} catch (Exception ex) {}
		}
		return img;
	}

	/**
	 * Any exception counts as "no exit needed", so processClick keeps the app running.
	 */
	private static boolean platformRequest(String URL) {
		boolean result = false;
		try {
			result = snMainPointer.platformRequest(URL);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Letters, digits and . - * _ ! are kept, a space becomes '+', and every other byte is written
	 * as %XX. Bytes are signed, so non-ASCII bytes arrive negative and are encoded one at a time;
	 * "é" (bytes C3 A9) becomes %C3%A9.
	 */
	private static String urlEncode(String s) {
		StringBuffer buffer = new StringBuffer();
		byte[] data = getUTFBytes(s);
		for (int i = 0; i < data.length; ) {
			int c = data[i++];
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '-' || c == '*' || c == '_' || c == '!') {
				buffer.append((char)c);
			} else if (c == ' ') {
				buffer.append('+');
			} else if (c < 0x80) {
				appendHex(c, buffer);
			} else if (c < 0xe0) {
				appendHex(c, buffer);
				c = data[i++];
				appendHex(c, buffer);
			} else if (c < 0xf0) {
				appendHex(c, buffer);
				c = data[i++];
				appendHex(c, buffer);
				c = data[i++];
				appendHex(c, buffer);
			}
		}
		return buffer.toString();
	}

	/**
	 * Masking with 0xF0 and 0x0F yields two correct hex digits even for a negative byte: -61 gives
	 * 'C' and '3'.
	 */
	private static void appendHex(int value, StringBuffer buffer) {
		buffer.append('%');
		buffer.append(hexChar[(value & 0xF0) >> 4]);
		buffer.append(hexChar[(value & 0x0F)]);
	}

	/**
	 * Encodes each char in one to three bytes; NUL takes two bytes and each surrogate half takes
	 * three. For example, U+00E9 gives C3 A9 and U+20AC gives E2 82 AC. utf8Length uses the same
	 * ranges, so the buffer is filled exactly.
	 */
	private static byte[] getUTFBytes(String value) {
		int len = value.length();
		int byteCount = utf8Length(value, 0, len);
		byte[] buf = new byte[byteCount];
		for (int i = 0, pos = 0; i < len; i++) {
			char c = value.charAt(i);
			if (c >= 0x0001 && c <= 0x007F) {
				buf[pos++] = (byte)c;
			} else if (c == 0x0000 || (0x0080 <= c && c <= 0x07FF)) {
				buf[pos++] = (byte)(0xC0 | 0x1F & c >> 6);
				buf[pos++] = (byte)(0x80 | 0x3F & c);
			} else {
				buf[pos++] = (byte)(0xE0 | 0x0F & c >> 12);
				buf[pos++] = (byte)(0x80 | 0x3F & c >> 6);
				buf[pos++] = (byte)(0x80 | 0x3F & c);
			}
		}
		return buf;
	}

	/**
	 * NUL falls to the two-byte branch, matching getUTFBytes; every char above 0x7FF counts three
	 * bytes.
	 */
	private static int utf8Length(String string, int start, int end) {
		int utf8Length = 0;
		for (int i = start; i < end; i++) {
			int c = string.charAt(i);
			if (c >= 0x0001 && c <= 0x007F) {
				utf8Length += 1;
			} else if (c > 0x07FF) {
				utf8Length += 3;
			} else {
				utf8Length += 2;
			}
		}
		return utf8Length;
	}
	// state section

	private static int stCurrX;
	/**
	 * The stCurr* fields are written by setStylusState from the input callbacks; getStylusParam
	 * copies them into stX, stY and stState once per process call.
	 */
	private static int stCurrY;
	private static int stCurrState = -1;
	private static int stX;
	private static int stY;
	private static int stLastState;
	private static int stState = -1;

	/**
	 * Filters jitter: after a press, a drag that stays within 10 pixels on both axes is ignored. A
	 * press at (100,100) followed by a drag to (105,108) changes nothing, while a drag to
	 * (112,100) is stored.
	 */
	public static final void setStylusState(int x, int y, int state) {
		int dx, dy;
		switch (stCurrState) {
			case ST_NONE:
				stCurrX = x;
				stCurrY = y;
				stCurrState = state;
				break;
			case ST_AFTER_PRESSED:
				if (state == ST_DRAGGED) {
					dx = x - stCurrX;
					dy = y - stCurrY;
					if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
						// normalization release state
						break;
					}
				}
				stCurrX = x;
				stCurrY = y;
				stCurrState = state;
				break;
			case ST_PRESSED:
				if (state == ST_DRAGGED) {
					dx = x - stCurrX;
					dy = y - stCurrY;
					if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
						// normalization release state
						break;
					}
				}
				// fall through
			case ST_RELEASED:
				stCurrX = x;
				stCurrY = y;
				// A drag that arrives right after a press or a release is stored as a press at the
				// new point, so a new selection starts there.
				stCurrState = (state != ST_DRAGGED ? state : ST_PRESSED);
				break;
			case ST_DRAGGED:
				stCurrX = x;
				stCurrY = y;
				// Once dragging, a fresh press is kept as a drag, so process keeps following the
				// pointer.
				stCurrState = (state != ST_PRESSED ? state : ST_DRAGGED);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true when the key was consumed. Digit keys 4, 6, 2, 8 and 5 work as LEFT, RIGHT, UP,
	 * DOWN and FIRE. process reads only left, right and fire.
	 */
	public static final boolean setKey(int keyCode, boolean state, Canvas canvas) {
		if (!isInit()) {
			return false;
		}
		preKey = key;
		key = keyCode;
		boolean ret = false;
        int gameAction = canvas.getGameAction(keyCode);
       	if (gameAction == Canvas.LEFT  || key == '4') {
			left = state;
			ret = true;
		} else if (gameAction == Canvas.RIGHT || key == '6') {
			right = state;
			ret = true;
		} else if (gameAction == Canvas.UP  || key == '2') {
			up = state;
			ret = true;
		} else if (gameAction == Canvas.DOWN  || key == '8') {
			down = state;
			ret = true;
		} else if (gameAction == Canvas.FIRE || key == '5') {
			fire = state;
			ret = true;
		}
		return ret;
	}

	/**
	 * While idle or after a press, stState keeps its last value. After a release, stLastState is
	 * made RELEASED, so process handles that release only once. A press becomes AFTER_PRESSED and
	 * a release becomes NONE, so each event is reported once.
	 */
	private static final void getStylusParam() {
		stX = stCurrX;
		stY = stCurrY;
		if (stCurrState == ST_NONE || stCurrState == ST_AFTER_PRESSED) {
			if (stState == ST_RELEASED) {
				stLastState = stState;
			}
			return;
		}
		stLastState = stState;
		switch (stCurrState) {
			case ST_RELEASED:
				stState = ST_RELEASED;
				break;
			case ST_PRESSED:
				stState = ST_PRESSED;
				break;
			case ST_DRAGGED:
				stState = ST_DRAGGED;
				break;
			default:
				break;
		}
		if (stCurrState == ST_RELEASED) {
			stCurrState = ST_NONE;
		}
		if (stCurrState == ST_PRESSED) {
			stCurrState = ST_AFTER_PRESSED;
		}
	}

	/**
	 * Clears the key latches at the end of process, so a held key does not repeat each frame.
	 */
	private static final void releasedKey() {
		fire = false;
		down = false;
		up = false;
		right = false;
		left = false;
		
	}

	//----------------------------SMS STUFF-----------------------------------
	public static final class SendSMS implements CommandListener {

		/**
		 * Static, so the most recent MIDlet passed in is used by every form.
		 */
		private static MIDlet midlet;
		private Form form;
		private Command ok, cancel;
		private TextField number = null;
		private String smsNumb = null;

		private String[] texts;
		private volatile boolean formActive;

		/**
		 * Blocks until OK with a non-empty number or Cancel, and returns the trimmed number or
		 * null. formTexts must hold at least six entries (title, OK, Cancel, field label, success
		 * text, error text); null entries are replaced in the caller's array.
		 */
		public String initSmsNumberForm(MIDlet appMidlet, String[] formTexts) {
			midlet = appMidlet;
			texts = formTexts;
			texts[0] = texts[0] == null ? "Send SMS" : texts[0];
			texts[1] = texts[1] == null ? "OK" : texts[1];
			texts[2] = texts[2] == null ? "CANCEL" : texts[2];
			texts[3] = texts[3] == null ? "Number of your friend" : texts[3];
			texts[4] = texts[4] == null ? "Successful" : texts[4];
			texts[5] = texts[5] == null ? "Send sms error" : texts[5];
			form = new Form(texts[0]);
			ok = new Command(texts[1], Command.OK, 1);
			cancel = new Command(texts[2], Command.CANCEL, 2);
			// The field accepts up to 25 characters with the phone number constraint.
			number = new TextField(texts[3], "", 25, TextField.PHONENUMBER);
			try {
				form.append(number);
				form.addCommand(ok);
				form.addCommand(cancel);
				form.setCommandListener(this);
			} catch (Exception e) {
			}
			formProcess();
			return smsNumb;
		}

		/**
		 * Must follow initSmsNumberForm, which fills texts. OK closes this form only because the
		 * number field still holds the non-empty number entered before.
		 */
		public void initSmsResForm(boolean success) {
			form = new Form(texts[0]);
			ok = new Command(texts[1], Command.OK, 1);
			try {
				String str = success ? texts[4] : texts[5];
				form.append(str);
				form.addCommand(ok);
				form.setCommandListener(this);
			} catch (Exception e) {
			}
			formProcess();
		}

		/**
		 * Shows the form and then polls formActive every 30 ms on the calling thread, so
		 * commandAction must run on another thread to end the loop. Afterwards it puts back the
		 * Canvas that was current before.
		 */
		private void formProcess() {
			if (form == null) {
				return;
			}
			formActive = true;
			// Captured before switching screens; the cast needs a Canvas to be showing.
			final Canvas currCanvas = (Canvas)Display.getDisplay(midlet).getCurrent();
			ScreenCanvas.setScreen(form);
			while (formActive) {
				pause(30L);
			}
			ScreenCanvas.setScreen(currCanvas);
			form = null;
			ok = cancel = null;
			Utils.gc(0);
		}

		/**
		 * formActive is volatile, so clearing it here is seen by the polling loop in formProcess.
		 */
		public void commandAction(Command c, Displayable d) {
			if (c == ok) {
				// OK is ignored while the trimmed field is empty, and Cancel leaves smsNumb null.
				if (number.getString().trim().length() > 0) {
					smsNumb = number.getString().trim();
					formActive = false;
				}
			} else if (c == cancel) {
				formActive = false;
			}
		}

		// Sleeps for the given time, or yields when it is not positive
		public void pause(long ms) {
			if (ms <= 0) {
				Thread.yield();
			} else {
				try {
					// An interruption ends the sleep early and is ignored; the caller's loop
					// simply polls again.
					Thread.sleep(ms);
				} catch (java.lang.InterruptedException ie) {
				}
			}
		}
	}
}
