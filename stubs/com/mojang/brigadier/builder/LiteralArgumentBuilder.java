// Stand-in for brigadier's LiteralArgumentBuilder.
package com.mojang.brigadier.builder;
public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    /**
     * Brigadier's constructor is protected; here it is private, so literal() is the only way to
     * build one.
     */
    private LiteralArgumentBuilder(String name) { super(name, word -> word.equals(name) ? word : null); }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }
}
