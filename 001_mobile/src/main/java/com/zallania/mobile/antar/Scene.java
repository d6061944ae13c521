package com.zallania.mobile.antar;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the objects of a level view, holding the shared map position, health, score, state and
 * phase fields.
 */
public abstract class Scene {

    /**
     * Scene view.
     */
    public final GameView view;
    
    /**
     * Map x of this piece.
     */
    public final int mapX;
    
    /**
     * Map y of this piece.
     */
    public int mapY;
    
    /**
     * Health.
     */
    public int health;
    
    /**
     * Score.
     */
    public int score;
    
    /**
     * State;
     */
    public int state;
    
    /**
     * Phase
     */
    public int phase;
    
    /**
     * Horizontal (width) and vertical (height) extent of the piece.
     */
    public int width, height;
    
    /**
     * Is this piece dead, to be taken out of the list?
     */
    public boolean dead;
    
    /**
     * Create the scene.
     */
    public Scene(GameView view, int mapX, int mapY) throws Exception {
        this.view = view;
        this.mapX = mapX;
        // The health, score, state, phase and dead fields start at Java defaults of zero and
        // false.
        this.mapY = mapY;
    }
    
    /**
     * Sets the piece up once, before its first step.
     */
    public abstract void init() throws Exception;
    
    /**
     * One tick of play: moves the piece and checks it against the player.
     */
    public abstract void step();
    
    /**
     * Draws the scene.
     */
    public abstract void render(Graphics graphics);
    
    /**
     * Advances the animation and timers, once a tick after step.
     */
    public abstract void animate();
    
    /**
     * Releases the images when the list is disposed.
     */
    public abstract void release();
}
