/*
 * Actor that wraps an editable Pixmap and shows it through a child Image backed by a Texture.
 * Drawing calls edit the pixmap with y counted bottom-up and only mark it dirty. act then uploads
 * the pixmap to the texture at most every 0.05 s. initPixmap must run before any drawing, since
 * pixmap and texture are null until then. Brick and roof pattern pixmaps are loaded once into a
 * static map shared by all instances.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.BufferUtils;
import com.galmemex.ballerburg.actions.IterateAction;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.util.GameManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class BBPixelImage extends BBActor {

	/**
	 * BRICK_PATTERN keeps its default of 0 and serves, like ROOF_PATTERN, as a key into patterns.
	 * Changing either after the first initTextures leaves the map under the old keys.
	 */
	public static int BRICK_PATTERN;
	public static int ROOF_PATTERN = 1;

	protected static HashMap<Integer, Pixmap> patterns;
	
	protected Color color;
	
	private boolean hasPixmapChanged = false;
	/**
	 * updateTime is the minimum gap in seconds between texture uploads; updateDTime counts the
	 * time since the last upload.
	 */
	private float updateDTime = 0, updateTime = 0.05f;
	private Pixmap pixmap;
	private Texture texture;
	private boolean isAutoDispose = false;
	private Image image;
	
	public BBPixelImage() {
		initTextures();
		image = new Image();
		addActor(image);
	}

	public void initTextures() {
		if(patterns == null){
			patterns = new HashMap<>();
			patterns.put(BRICK_PATTERN, loadPixmapFromTexture("patterns/brick.png"));
			patterns.put(ROOF_PATTERN, loadPixmapFromTexture("patterns/roof.png"));
		}
	}

	/**
	 * consumePixmap needs prepared texture data, so the data is prepared first if it is not
	 * already.
	 */
	private Pixmap loadPixmapFromTexture(String name) {
		Texture texture = GameManager.getI().getAssetManager().getTexture(name);
		if (!texture.getTextureData().isPrepared())
			texture.getTextureData().prepare();
		return texture.getTextureData().consumePixmap();
	}

	/**
	 * With null, a blank pixmap of the actor's current size is created, so setSize must come
	 * first. With a path, the actor is resized to the loaded image instead.
	 */
	public void initPixmap(String patternPath) {
		if (patternPath == null) {
			pixmap = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGBA8888);
		} else {
			pixmap = loadPixmapFromTexture(patternPath);
			this.setSize(pixmap.getWidth(), pixmap.getHeight());
		}
		// Blending None makes drawn colours replace pixels instead of mixing, which is what lets
		// drawing with Color.CLEAR erase.
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setFilter(Pixmap.Filter.NearestNeighbour);

		texture = new Texture(pixmap);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		pixelHasChanged();
		
		image.setSize(getWidth(), getHeight());
		
		image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture, texture.getWidth(), texture.getHeight())));
	}

	/**
	 * Swaps column x with column width-1-x for the left half. For width 5 it swaps 0↔4 and 1↔3 and
	 * leaves column 2 untouched. getPixel and setPixel flip y the same way, so rows stay aligned.
	 */
	public void flipPixmap() {
		for (int x = 0; x < pixmap.getWidth() / 2; x++) {
			for (int y = 0; y < pixmap.getHeight(); y++) {
				Color tmp = getPixel(pixmap.getWidth() - 1 - x, y);
				setPixel(pixmap.getWidth() - 1 - x, y, getPixel(x, y));
				setPixel(x, y, tmp);
			}
		}
		pixelHasChanged();
	}

	public void initPixmap() {
		this.initPixmap(null);
	}

	public void setPixel(int x, int y) {
		this.setPixel(x, y, color);
	}

	public void setPixel(int x, int y, Color color) {
		pixmap.setColor(color);
		pixmap.drawPixel(x, transformY(y));
		pixelHasChanged();
	}

	public void drawLine(int x1, int y1, int x2, int y2, Color color) {
		pixmap.setColor(color);
		pixmap.drawLine(x1, transformY(y1), x2, transformY(y2));
		pixelHasChanged();
	}

	public void fill() {
		fill(color);
	}

	public void fill(Color color) {
		pixmap.setColor(color);
		pixmap.fill();
		pixelHasChanged();
	}

	public void clearPixmap() {
		fill(Color.CLEAR);
	}

	public void fillCircle(int cx, int cy, int radius) {
		fillCircle(cx, cy, radius, color);
		pixelHasChanged();
	}

	/**
	 * Reads the pattern pixel at ((x+offsetX) mod width, (y+offsetY) mod height), so a small
	 * pattern tiles. For example, with a 16-wide pattern, x=20 and offsetX=0 read column 4. The
	 * pattern is read in its own top-down rows; note that offsetY comes before offsetX.
	 */
	public void fillWithPattern(int x, int y, int offsetY, int offsetX, Pixmap pattern){
		setPixel(x, y, new Color(pattern.getPixel((offsetX+x)%pattern.getWidth()  , (offsetY+y)%pattern.getHeight())));
		pixelHasChanged();
	}

	public void fillCircle(int cx, int cy, int radius, Color color) {
		pixmap.setColor(color);
		pixmap.fillCircle(cx, transformY(cy), radius);
		pixelHasChanged();
	}

	/**
	 * transformY of the top edge y+height/2 gives the pixmap row where filling starts downward.
	 * Width 5 at x=10 starts at column 8.
	 */
	public void fillRectangleCenter(int x, int y, int width, int height, Color color) {
		pixmap.setColor(color);
		pixmap.fillRectangle(x - (int) (width / 2f), transformY(y + (int) (height / 2f)), width, height);
		pixelHasChanged();
	}

	/**
	 * Here y is the top edge in actor coordinates and the fill runs downward. For example, y=10
	 * with height 3 fills actor rows 10, 9 and 8.
	 */
	public void fillRectangle(int x, int y, int width, int height, Color color) {
		pixmap.setColor(color);
		pixmap.fillRectangle(x, transformY(y), width, height);
		pixelHasChanged();
	}
	

	private void pixelHasChanged(){
		hasPixmapChanged = true;
	}
	
	/**
	 * updateDTime keeps counting while nothing changes, so the first edit after a quiet spell
	 * uploads on the next act. Edits made between uploads merge into one upload.
	 */
	public void updateImage(float dt){
		updateDTime += dt;
		if(hasPixmapChanged && updateDTime > updateTime){
			updateDTime = 0;
			hasPixmapChanged = false;
			texture.draw(pixmap, 0, 0);			
		}
	}

	public Color getPixel(int x, int y) {
		return new Color(pixmap.getPixel(x, transformY(y)));
	}

	private void disposePixmapAndTexture(){

	}

	// pixmap rows run top-down, actor coordinates bottom-up
	private int transformY(int y) {
		// For a pixmap 100 high, actor y=0 maps to pixmap row 99 and y=99 to row 0.
		return pixmap.getHeight() - 1 - y;
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		updateImage(dt);
	}

	/**
	 * The caller owns the returned pixmap and must dispose it. Its size comes from the actor size,
	 * not the pixmap size.
	 */
	public Pixmap getPixmapCopy(){
		Pixmap copy = new Pixmap((int)getWidth(), (int)getHeight(), Pixmap.Format.RGBA8888);
		copy.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, pixmap.getWidth(), pixmap.getHeight());
		return copy;
	}

	/**
	 * The destination rectangle is this pixmap's full size, so p is scaled to fit when the sizes
	 * differ.
	 */
	public void copyPixmap(Pixmap p){
		pixmap.drawPixmap(p, 0, 0, p.getWidth(), p.getHeight(), 0, 0, pixmap.getWidth(), pixmap.getHeight());
		pixelHasChanged();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(texture != null)
			texture.dispose();
		if(pixmap != null)
			pixmap.dispose();

	}
	
	/**
	 * clear resets position and limit, so the whole buffer is read even after earlier reads.
	 * RGBA8888 gives width*height*4 bytes.
	 */
	public byte[] getPixelData(){		
		ByteBuffer buffer = pixmap.getPixels();
		((Buffer) buffer).clear();
		byte[] pixelArray = new byte[buffer.remaining()];
		buffer.get(pixelArray);
		return pixelArray;
	}

	public void test1(){
		ByteBuffer buffer = pixmap.getPixels();
		byte[] pixelArray = new byte[buffer.remaining()];
		buffer.get(pixelArray);

		ByteBuffer buffer2 = pixmap.getPixels();
		((Buffer) buffer2).clear();
		buffer2.put(pixelArray);
	}

	public void test2(){
		ByteBuffer buffer = pixmap.getPixels();
		byte[] pixelArray = new byte[buffer.remaining()];
		buffer.get(pixelArray);

		new Pixmap(pixelArray, 0, pixelArray.length);
	}

	/**
	 * The stage point is converted to local coordinates once. Then, over 0.3 s, a transparent
	 * circle is erased whose radius eases from 0 to 50 pixels by sineOut, redrawn at most every
	 * 0.05 s. The final update(1) erases the full 50-pixel circle.
	 */
	public void applyBoom(Vector2 pos){
		Vector2 posCopy = stageToLocalCoordinates(pos);
		addAction(new IterateAction(0.3f, 0.05f) {
			@Override
			public void update(float time) {
				BBPixelImage.this.fillCircle((int)posCopy.x, (int)posCopy.y, (int)(50*Interpolation.sineOut.apply(time)), Color.CLEAR);
			}
		});
	}

	public void disableAutoDispose(){
		isAutoDispose = false;
	}
	
	/**
	 * Copies from the start of the buffer, so pixelArray must match this pixmap's layout; for
	 * example, data from getPixelData of a same-sized image fits.
	 */
	public void setPixelData(byte[] pixelArray){
		((Buffer) pixmap.getPixels()).clear();
		BufferUtils.copy(pixelArray, 0, pixmap.getPixels(), pixelArray.length);
		pixelHasChanged();
	}

	/**
	 * This is the live pixmap. Edits made directly through it are not marked as changed, so they
	 * reach the screen only with the next marked change.
	 */
	public Pixmap getPixmap() {
		return pixmap;
	}
}
