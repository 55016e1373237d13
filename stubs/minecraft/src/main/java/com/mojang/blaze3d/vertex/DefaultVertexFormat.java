// Stand-in for Mojang's DefaultVertexFormat: the built-in vertex layouts by name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Each format here is built from a name only, where Minecraft's formats are built from their
     * list of vertex elements.
     */
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat("position_color_lightmap");
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");

    private DefaultVertexFormat() {
    }
}
