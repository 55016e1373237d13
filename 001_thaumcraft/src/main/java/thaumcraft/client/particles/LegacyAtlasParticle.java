package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * Helper for particles that draw a single grid cell of their sprite instead of the whole sprite.
 * Cells are addressed on a 16-column grid or an 8-column grid.
 */
abstract class LegacyAtlasParticle extends TextureSheetParticle {
	private float u0;
	private float u1;
	private float v0;
	private float v1;

	protected LegacyAtlasParticle(ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			SpriteSet sprites) {
		super(world, x, y, z, xSpeed, ySpeed, zSpeed);
		this.pickSprite(sprites);
		this.setAtlasTile(0, 16);
	}

	protected void setAtlasTile16(int tile) {
		setAtlasTile(tile, 16);
	}

	protected void setAtlasTile32(int tile) {
		setAtlasTile(tile, 8);
	}

	protected void setAtlasTile32(int tile, boolean flipHorizontally) {
		setAtlasTile(tile, 8, flipHorizontally);
	}

	private void setAtlasTile(int tile, int columns) {
		setAtlasTile(tile, columns, false);
	}

	/**
	 * Example: tile 25 with 16 columns is column 9, row 1, so u runs 0.5625 to about 0.625 and v
	 * 0.0625 to about 0.125.
	 */
	private void setAtlasTile(int tile, int columns, boolean flipHorizontally) {
		float cell = 1.0f / columns;
		// Pull the far edges in slightly so neighbouring cells don't bleed in.
		float shrink = 0.001f / columns;
		float u0 = (tile % columns) * cell;
		float u1 = ((tile % columns) + 1) * cell - shrink;
		// Flipping swaps the u edges only; v keeps its order.
		this.setAtlasRegion(
				flipHorizontally ? u1 : u0,
				(tile / columns) * cell,
				flipHorizontally ? u0 : u1,
				((tile / columns) + 1) * cell - shrink);
	}

	/**
	 * Values are fractions of the sprite in 0 to 1, turned into atlas coordinates by the getters
	 * below.
	 */
	protected final void setAtlasRegion(float u0, float v0, float u1, float v1) {
		this.u0 = u0;
		this.v0 = v0;
		this.u1 = u1;
		this.v1 = v1;
	}

	@Override
	protected float getU0() {
		// getU and getV map a 0 to 1 fraction within the sprite to atlas coordinates.
		return this.sprite.getU(this.u0);
	}

	@Override
	protected float getU1() {
		return this.sprite.getU(this.u1);
	}

	@Override
	protected float getV0() {
		return this.sprite.getV(this.v0);
	}

	@Override
	protected float getV1() {
		return this.sprite.getV(this.v1);
	}
}
