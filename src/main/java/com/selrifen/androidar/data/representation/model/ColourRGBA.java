package com.selrifen.androidar.data.representation.model;

/**
* Defines a RGBA colour.
*
*/
public class ColourRGBA extends Renderable {
	
	/**
	 * These two views of one colour are kept in step by every setter: ints nominally 0-255 and
	 * floats nominally 0-1. Nothing is clamped, so out-of-range input reaches both views.
	 */
	int[] colours = new int[4];
	float[] coloursFloat = new float[]{0,0,0,0};
	/**
	 * Instantiates a new colour rgba.
	 * 
	 * @param r the r
	 * @param g the g
	 * @param b the b
	 * @param a the a
	 */
	public ColourRGBA(float r, float g, float b, float a){
		// The cast truncates, so 0.5f gives 127 and not 128.
		colours[0] = (int)(r*255);
		colours[1] = (int)(g*255);
		colours[2] = (int)(b*255);
		colours[3] = (int)(a*255);
		
		coloursFloat[0] = r;
		coloursFloat[1] = g;
		coloursFloat[2] = b;
		coloursFloat[3] = a;
		
	}
	/**
	 * Instantiates a new colour rgba.
	 * 
	 * @param r the r
	 * @param g the g
	 * @param b the b
	 * @param a the a
	 */
	public ColourRGBA(int r, int g, int b, int a){
		colours[0] = r;
		colours[1] = g;
		colours[2] = b;
		colours[3] = a;
		
		// 0.003921569 is 1/255, so 255 maps to about 1.0 and 128 to about 0.502.
		coloursFloat[0] = r*0.003921569f;
		coloursFloat[1] = g*0.003921569f;
		coloursFloat[2] = b*0.003921569f;
		coloursFloat[3] = a*0.003921569f;
		
	}
	
	/**
	 * Gets the r.
	 * 
	 * @return the r
	 */
	private int getR(){
		return colours[0];
	}
	
	/**
	 * Gets the g.
	 * 
	 * @return the g
	 */
	private int getG(){
		return colours[1];
	}
	
	/**
	 * Gets the blue.
	 * 
	 * @return the blue
	 */
	private int getB(){
		return colours[2];
	}
	
	/**
	 * Gets the alpha.
	 * 
	 * @return the alpha
	 */
	private int getA(){
		return colours[3];
	}
	
	/**
	 * Sets the r.
	 * 
	 * @param r the new r
	 */
	public void setR(int r){
		colours[0] = r;
		coloursFloat[0] = r*0.003921569f;
	}
	
	/**
	 * Sets the r.
	 * 
	 * @param r the new r
	 */
	public void setR(float r){
		colours[0] = (int)(r*255);
		coloursFloat[0] = r;
	}
	/**
	 * Sets the g.
	 * 
	 * @param g the new g
	 */
	public void setG(int g){
		colours[1] = g;
		coloursFloat[1] = g*0.003921569f;
	}
	
	/**
	 * Sets the g.
	 * 
	 * @param g the new g
	 */
	public void setG(float g){
		colours[1] = (int)(g*255);
		coloursFloat[1] = g;
	}
	
	/**
	 * Sets the b.
	 * 
	 * @param b the new b
	 */
	public void setB(int b){
		colours[2] = b;
		coloursFloat[2] = b*0.003921569f;
	}
	
	/**
	 * Sets the b.
	 * 
	 * @param b the new b
	 */
	public void setB(float b){
		colours[2] = (int)(b*255);
		coloursFloat[2] = b;
	}
	
	/**
	 * Sets the a.
	 * 
	 * @param a the new a
	 */
	public void setA(float a){
		colours[3] = (int)(a*255);
		coloursFloat[3] = a;
	}
	
	/**
	 * Sets the a.
	 * 
	 * @param a the new a
	 */
	public void setA(int a){
		colours[3] = a;
		coloursFloat[3] = a*0.003921569f;
	}
	
	/**
	 * Gets the colours array.
	 * 
	 * @return the colours array
	 */
	public int[] getColoursArray(){
		// This returns the internal array, so writing to it changes the int values of this colour
		// but not the float values.
		return colours;
	}
	
	/**
	 * Returns Red component
	 * 
	 * @return the int
	 */
	public int red(){
		return this.getR();
	}
	
	/**
	 * Returns Blue component
	 * 
	 * @return the int
	 */
	public int blue(){
		return this.getB();
	}
	
	/**
	 * Returns Green component
	 * 
	 * @return the int
	 */
	public int green(){
		return this.getG();
	}
	
	/**
	 * Returns Alpha component
	 * 
	 * @return the int
	 */
	public int alpha(){
		return this.getA();
	}
	
	public float alphaAsFloat(){
		return coloursFloat[3];
	}
	
	/**
	 * Returns red as float
	 * 
	 * @return the float
	 */
	public float redAsFloat(){
		return coloursFloat[0];
	}
	
	/**
	 * Returns green as float.
	 * 
	 * @return the float
	 */
	public float greenAsFloat(){
		return coloursFloat[1];
	}
	
	/**
	 * Returns blue as float.
	 * 
	 * @return the float
	 */
	public float blueAsFloat(){
		return coloursFloat[2];
	}
}
