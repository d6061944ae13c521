/*
 * Holds the scene objects of a level in insertion order and drives their lifecycle. Objects are
 * added, started together with startAll, advanced each frame with removeDead and updateAll, drawn
 * with paintAll, and finally released by dispose. The typed getters return new vectors of the
 * members that are instances of one sprite class.
 */
package com.zallania.mobile.antar;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.zallania.mobile.antar.sprites.AmmoDisplay;
import com.zallania.mobile.antar.sprites.LaserTrigger;
import com.zallania.mobile.antar.sprites.Shaker;

public final class SpriteList {
	public SpriteList(){
		objects = new Vector();		
	}
	
	/**
	 * Every object is released and the vector dropped. The list is unusable after this call.
	 */
	public final void dispose(){
		for (int i = 0; i < objects.size(); i++){
			((Scene)objects.elementAt(i)).release();
		}
		objects.removeAllElements();
		objects = null;
	}
	
	/**
	 * Objects are initialised in insertion order. An exception stops at the failing object and
	 * leaves later ones uninitialised.
	 */
	public final void startAll()throws Exception{
		for (int i = 0; i < objects.size(); i++){
			((Scene)objects.elementAt(i)).init();
		}
	}
	
	public final void add(Scene sprite){
		objects.addElement(sprite);
	}
	/**
	 * Steps each object and removes the ones whose dead flag is then set; i-- keeps the
	 * following element from being skipped after removal.
	 */
	public final void removeDead(){
		for (int i = 0; i < objects.size(); i++){
			Scene s = ((Scene)objects.elementAt(i));
			s.step();
			if (s.dead){
				objects.removeElementAt(i);
				i--;
			}
		}
	}
	
	public final void updateAll(){
		for (int i = 0; i < objects.size(); i++){
			((Scene)objects.elementAt(i)).animate();
		}	
	}
	
	public final void paintAll(Graphics g){
		for (int i = 0; i < objects.size(); i++){
			((Scene)objects.elementAt(i)).render(g);
		}
	}
	/**
	 * A new vector is built on each call, in list order. It shares the same objects, not copies of
	 * them.
	 */
	public final Vector getAmmoDisplays(){
		Vector ammoDisplays = new Vector();
		for (int i = 0; i < objects.size(); i++){
			Object o = (objects.elementAt(i)) ;
			if (o instanceof AmmoDisplay)
				ammoDisplays.addElement(o);
		}	
		return ammoDisplays;
	}
	public final Vector getLaserTriggers(){
		Vector laserTriggers = new Vector();
		for (int i = 0; i < objects.size(); i++){
			Object o = (objects.elementAt(i)) ;
			if (o instanceof LaserTrigger)
				laserTriggers.addElement(o);
		}	
		return laserTriggers;
	}
	public final Vector getShakers(){
		Vector shakers = new Vector();
		for (int i = 0; i < objects.size(); i++){
			Object o = (objects.elementAt(i)) ;
			if (o instanceof Shaker)
				shakers.addElement(o);
		}	
		return shakers;
	}
	private Vector objects;
}
