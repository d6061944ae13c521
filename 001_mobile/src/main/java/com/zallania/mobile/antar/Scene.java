package com.zallania.mobile.antar;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the objects of a level view, holding the shared lifetime, health, score, state and
 * phase fields.
 */
public abstract class Scene {

    /**
     * Scene view.
     */
    public final GameView view;
    
    /**
     * Index of this piece.
     */
    public final int index;
    
    /**
     * Lifetime.
     */
    public int lifetime;
    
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
     * Horizontal (height) and vertical (width) extent of the piece.
     */
    public int height, width;
    
    /**
     * Is this piece active?.
     */
    public boolean active;
    
    /**
     * Create the scene.
     */
    public Scene(GameView view, int index, int lifetime) throws Exception {
        this.view = view;
        this.index = index;
        // The health, score, state, phase and active fields start at Java defaults of zero and
        // false.
        this.lifetime = lifetime;
    }
    
    /**
     * scene loop update.
     */
    public abstract void update() throws Exception;
    
    /**
     * Resets the scene if needed.
     */
    public abstract void reset();
    
    /**
     * Draws the scene.
     */
    public abstract void render(Graphics graphics);
    
    /**
     * Disposes any resource used by the scene object.
     */
    public abstract void dispose();
    
    /**
     * Notifies the piece that it was hit.
     */
    public abstract void onHit();
}
