// Stand-in for Minecraft's DifficultyInstance: the difficulty that applies at one place.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty difficulty;
    private final float specialMultiplier;

    public DifficultyInstance(Difficulty difficulty, float specialMultiplier) {
        this.difficulty = difficulty;
        this.specialMultiplier = specialMultiplier;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /** 0 to 1: how far past the plain difficulty this place is. */
    public float getSpecialMultiplier() {
        return specialMultiplier;
    }
}
