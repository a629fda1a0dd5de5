/*
 * Cube is a board piece whose tick steps timed effects for the state given to setState: states 6
 * and 3 slide it down from one cell above, and state 1 plays an explosion or colour animation.
 * reset picks a colour that completes no run of three, randomize may make it a bomb first, and
 * apply turns kinds 6, 7 and 8 into special cubes.
 */
package game.level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import framework.midlet.core.util.GameUtil;
import gamecore.FrameTimer;
import gamecore.NumberFont;
import gamecore.Piece;

final class Cube extends Piece {
    /**
     * 6 marks a bomb cube and 7 and 8 other special kinds; reset sets 5 and apply sets -1.
     */
    int kind;
    private int frame; 
    private Image cubeImage;
    private Image explosionImage;
    private FrameTimer timer;
    /**
     * Captured on entering state 1; draw places the animation image here, not at the current
     * position.
     */
    private int posX;
    private int posY;
    private boolean exploding;

	private final GameLevel level;
    Cube(GameLevel level) {
        // create the timer
		this.level = level;
        this.timer = new FrameTimer();
    }

    /**
     * draw the cube
     */
    public final void draw(Graphics gfx) {
        if (this.isHidden()) {
            return;
        }
        // An animation image, when set, is drawn instead of the normal image.
        if (this.explosionImage != null) {
            gfx.drawImage(this.explosionImage, this.posX, this.posY, 
             Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.cubeImage != null) {
            gfx.drawImage(this.cubeImage, this.getX(), this.getY(), 
             Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    public final void adjust(int value) {
        super.adjust(value);
    }

    /**
     * set the state of the cube
     *
     * @param state cube state
     */
    public final void setState(int state) {
        super.setState(state);
        this.frame = 0;
        super.offset = 0;
        if (state == 6 || state == 3) {
            // Starts one cell above; each 50-duration expiry adds dropStep, so a cell size of 16
            // with a step of 4 passes -12, -8 and -4 before clamping at 0.
            super.offset -= NumberFont.cellSize;
        
            this.timer.setDuration(50);
            this.timer.start();
            
        } else if (state == 1) {
            this.posX = this.getX();
            this.posY = this.getY();
            // Cause 1 selects the five-image explosion; otherwise the colour's three frames play.
            if (this.getCause() == 1)  {
                this.exploding = true;
            }
            if ( this.exploding ) {
                this.explosionImage = GameUtil.loadImage("/explode1.png");
            } else {
                this.explosionImage = GameUtil.loadImage("/cube_" + this.getColor() + "s0.png");
                this.timer.setDuration(100);
                this.timer.start();
            }
        }
    }
    
    /**
     * check if the cube could be updated depending on state
     *
     * @param state cube state
     */
    public final boolean tick(int state) {
        boolean resting = super.tick(state);
        
        if (state == 6 || state == 3) {
            if (this.timer.isExpired()) {
                super.offset += GameLevel.dropStep;
                if (super.offset >= 0) {
                    super.offset = 0;
                } else {
                    this.timer.setDuration(50);
                    this.timer.start();
                    return false;
                }
            } else {
                return false;
            }
        } else if (state == 1) {
            if (this.timer.isExpired()) {
                this.frame++;
                if (this.exploding) {
                    // At frame 5 the count is held at 4 and, since the timer is not restarted,
                    // each later tick returns the superclass result here.
                    if (this.frame >= 5) {
                        this.frame = 4;
                        return resting;
                    }
                    this.explosionImage = GameUtil.loadImage("/explode" + (this.frame + 1) + ".png");
                    this.timer.setDuration(100);
                } else {
                    if (this.frame >= 3) {
                        this.frame = 2;
                        return resting;
                    }
                    this.explosionImage = GameUtil.loadImage("/cube_" + this.getColor() + "s" + this.frame + ".png");
                    this.timer.setDuration(100);
                }
                this.timer.start();
            }
            // Never reported as resting while the animation runs.
            return false;
        }
        
	    return resting;
    }

    /**
     * generate randomized cube 
     */
    public final void randomize() {
		boolean bombCube = false;
		int bombLevel = GameLevel.getBombLevel(this.level);
		
        // Level 0 always makes a bomb; levels 1 to 3 only when GameUtil.random(15), (30) or (100)
        // returns 1. Otherwise kind keeps its previous value.
        if (bombLevel == 0) {
            this.kind = 6;
        } else {
			if ( (bombLevel == 1) && (GameUtil.random(15) == 1) ) {
				this.kind = 6;
			}
			if ( (bombLevel == 2) && (GameUtil.random(30) == 1) ) {
				this.kind = 6;
			}
			if ( (bombLevel == 3) && (GameUtil.random(100) == 1) ) {
				this.kind = 6;
			}
		}
		
		if (this.kind == 6)
		{
			bombCube = true;
		}
		
        // reset overwrites kind, so the bomb decision is kept in bombCube for attaching the effect
        // afterward.
        this.reset();
        
		if ( bombCube ) {
			(new BombEffect(this.level)).attach(this);
		}
    }
    
    /**
     * check if the cube could be moved together with the given piece
     */
    public final boolean canSwapWith(Piece cube) {
        int color = this.getColor();
        // Colours 6 and above are special and never swap.
        if (color >= 6) {
            return false;
        }
        color = cube.getColor();
        if (color >= 6) {
            return false;
        } else {
            return super.canSwapWith(cube);
        }
    }
    
    /**
     * reset the cube and pick its kind
     */
    public final void reset() {
		boolean bomb = false;
		// Read before kind is overwritten with 5; a bomb gets colour 6 instead of a random one.
		if ( this.kind == 6 ) {
			bomb = true;
		}
        this.explosionImage = null;
		this.frame = 0;
        this.setColor(-1);
        super.status = 1;
        this.kind = 5;
        this.exploding = false;
		if ( bomb ) {
			this.setColor(6);
		}
		else {
	        // pick colors until none forms a run of three
	        while (this.getColor() == -1) {
    	        this.setColor(GameUtil.random(6));
        	    // A colour is rejected with -1 when the row or the column through this cell has
        	    // three or more matches, and the loop tries another.
        	    int[] run = this.level.findRowMatches(this.getCell());
            	if (run.length >= 3) {
                	this.setColor(-1);
	                continue;
    	        }
        	    run = this.level.findColumnMatches(this.getCell());
            	if (run.length >= 3) {
                	this.setColor(-1);
	            }
			}
        }
        this.cubeImage = GameUtil.loadImage("/cube_" + this.getColor() + ".png");
    }
	
	public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        out.writeInt(this.frame);
        out.writeInt(this.posX);
        out.writeInt(this.posY);
		out.writeInt(this.kind);
	}
	
	public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.frame = in.readInt();
        this.posX = in.readInt();
        this.posY = in.readInt();
		this.kind = in.readInt();
		// Colours 7 and 8, set by apply, have their own images.
		if ( this.getColor() == 7 ) {
        	this.cubeImage = GameUtil.loadImage("/power_bomb.png");
		}
		else if ( this.getColor() == 8 ) {
        	this.cubeImage = GameUtil.loadImage("/power_bomb2.png");
		}
		else {
	        this.cubeImage = GameUtil.loadImage("/cube_" + this.getColor() + ".png");
		}
        // A fresh timer drops any timing state from before loading.
        this.timer = new FrameTimer();
    }
	
	public final void apply() {
        super.apply();
		// Each special kind removes the cube from its level cell, takes the kind as colour and
		// sets kind to -1 so it applies once; only kind 6 adds the bomb effect and event 4.
		if ( this.kind == 6 ) {
	        this.level.removeAt(this.getCell());
    		this.setColor(6);
        	this.cubeImage = GameUtil.loadImage("/cube_" + this.getColor() + ".png");
			this.frame = 0;
			this.kind = -1;
			(new BombEffect(this.level)).attach(this);
			this.level.notifyEvent(4);
		}
		
		if ( this.kind == 7 ) {
	        this.level.removeAt(this.getCell());
    		this.setColor(7);
        	this.cubeImage = GameUtil.loadImage("/power_bomb.png");
			this.frame = 0;
			this.kind = -1;
		}
		
		if ( this.kind == 8 ) {
	        this.level.removeAt(this.getCell());
    		this.setColor(8);
        	this.cubeImage = GameUtil.loadImage("/power_bomb2.png");
			this.frame = 0;
			this.kind = -1;
		}
    }
}
