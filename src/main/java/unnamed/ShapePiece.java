package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShapePiece {
	
	public boolean ready;
	private byte[][] shapes9a, shapes7a, shapes5, shapes3, shapes1, shapes7b, shapes9b;
	private byte[][] variants0, variants1, variants2;
	private Image filledCellImage, borderCellImage;
	
	private byte[][] currentShape, currentVariant;
	//Upper-left grid corner (world coordinates)
	private int originX, originY;
	
	public ShapePiece() {
		//-1 marks an empty cell, any other value an occupied one
		shapes9a = new byte[][]{
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,0,0,0,-1,-1,-1},
			new byte[]{-1,-1,0,0,0,0,0,-1,-1},
			new byte[]{-1,0,0,0,0,0,0,0,-1},
			new byte[]{0,0,0,0,0,0,0,0,0},
			new byte[]{-1,0,0,0,0,0,0,0,-1},
			new byte[]{-1,-1,0,0,0,0,0,-1,-1},
			new byte[]{-1,-1,-1,0,0,0,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},	
		};
		shapes7a = new byte[][]{
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{-1,-1,0,0,0,-1,-1},
			new byte[]{-1,0,0,0,0,0,-1},
			new byte[]{0,0,0,0,0,0,0},
			new byte[]{-1,0,0,0,0,0,-1},
			new byte[]{-1,-1,0,0,0,-1,-1},
			new byte[]{-1,-1,-1,0,-1,-1,-1}
		};
		shapes5 = new byte[][]{
			new byte[]{-1,-1,0,-1,-1},
			new byte[]{-1,0,0,0,-1},
			new byte[]{0,0,0,0,0},
			new byte[]{-1,0,0,0,-1},
			new byte[]{-1,-1,0,-1,-1}
		};
		shapes3 = new byte[][]{
			new byte[]{-1,0,-1},
			new byte[]{0,0,0},
			new byte[]{-1,0,-1}
		};
		shapes1 = new byte[][]{
			new byte[]{0}	
		};
		shapes7b = new byte[][]{
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{0,0,0,0,0,0,0},
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{-1,-1,-1,0,-1,-1,-1},
			new byte[]{-1,-1,-1,0,-1,-1,-1}
		};
		shapes9b = new byte[][]{
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{0,0,0,0,0,0,0,0,0},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},
			new byte[]{-1,-1,-1,-1,0,-1,-1,-1,-1},	
		};
		variants0 = new byte[][]{
			new byte[]{0}
		};
		variants1 = new byte[][]{
			new byte[]{-1,0,-1},
			new byte[]{0,0,0},
			new byte[]{-1,0,-1}
		};
		variants2 = new byte[][]{
			new byte[]{0,0,0},
			new byte[]{0,0,0},
			new byte[]{0,0,0}
		};
		// ready is set before the cell images are loaded.
		ready = true;
		filledCellImage = ImageLoader.createImage("/mp/mp_2.png");
		borderCellImage = ImageLoader.createImage("/mp/mp_1.png");
	}
	
	//Set appearance for current piece
	public final void setShape(int shape, int variant, int worldX, int worldY) {
		// Out-of-range shape indices fall back to shape 0.
		shape = (shape >= 0 && shape <= 6) ? shape : 0;
		switch(shape) {
			case 0: this.currentShape = shapes9a; break;
			case 1: this.currentShape = shapes7a; break;
			case 2: this.currentShape = shapes5; break;
			case 3: this.currentShape = shapes3; break;
			case 4: this.currentShape = shapes1; break;
			case 5: this.currentShape = shapes7b; break;
			case 6: this.currentShape = shapes9b; break;
			default: this.currentShape = shapes9a;
		}
		
		// Variant 3 passes this range check but has no case, so it falls to variants0, as any
		// out-of-range value does.
		variant = (variant >= 0 && variant <= 3) ? variant : 0;
		switch(variant) {
			case 0: this.currentVariant = variants0; break;
			case 1: this.currentVariant = variants1; break;
			case 2: this.currentVariant = variants2; break;
			default: this.currentVariant = variants0;
		}
		// Places the middle cell's top-left corner at worldX/worldY. For a 9x9 shape, 9/2 = 4 and
		// 4*30 = 120, so originX = worldX - 120. Shapes are square, so the row count also serves
		// for the column span.
		originX = worldX - ((currentShape.length/2)*30);
		originY = worldY - ((currentShape.length/2)*30);
	}
	
	//ShapePiece access methods to get references to actual logic models
	public final byte[][] getCurrentShape() {
		return currentShape;
	}
	
	public final byte[][] getCurrentVariant() {
		return currentVariant;
	}
	
	//Useful function to figure out occupied cells index
	public final boolean isFilled(int row, int col) {
		// Assumes setShape has already run; currentShape is null before that. Cells outside the
		// grid count as empty.
		if(row<0 || col<0 || row>currentShape.length-1 || col>currentShape[0].length-1)
			return false;
		return currentShape[row][col]!=-1;
	}
	//Draw designated square cell of each occupied cell
	public final void drawShape(final Graphics graphic) {
		if(currentShape == null)
			return;
		// World coordinates minus the camera offset give screen coordinates.
		final int startX = this.originX-MapScene.mapOffsetX;
		final int startY = this.originY-MapScene.mapOffsetY;
		for(int y=0; y<this.currentShape.length; y++)
			for(int x=0; x<this.currentShape[y].length; x++)
				if(currentShape[y][x]!=-1)
					graphic.drawImage(filledCellImage, startX+(x*30), startY+(y*30), 20);
	}
	
	public final void drawPreview(final Graphics graphic, final int centerX, final int centerY) {
		// Centers the variant's middle cell on centerX/centerY in the same way setShape centers
		// the piece, using the row count for both axes, so variants are square.
		final int startX = -MapScene.mapOffsetX + centerX - ((currentVariant.length/2)*30);
		final int startY = -MapScene.mapOffsetY + centerY - ((currentVariant.length/2)*30);
		for(int row=0; row<this.currentVariant.length; row++)
			for(int col=0; col<this.currentVariant[row].length; col++)
				if(currentVariant[row][col]!=-1 && !(row==(currentVariant.length/2) && col==(currentVariant.length/2)))
					graphic.drawImage(borderCellImage, startX + (col*30), startY + (row*30), 20);
	}
	
	//Check collisions if player is trying to put current shape somewhere near hitX and hitY
	public final boolean hitsCell(final int hitX, final int hitY) {
		// Rows are the first array index, so the row comes from the vertical offset and the column
		// from the horizontal one; isFilled uses the same [row][column] order. Division truncates
		// toward zero, so points above or left of the origin are tested against the origin itself.
		final int row = (hitY - originY)/30;
		final int col = (hitX - originX)/30;
		if(hitY<originY || row>currentShape.length-1)
			return false;
		if(hitX<originX || col>currentShape[0].length-1)
			return false;
		return currentShape[row][col]!=-1;
	}
}
