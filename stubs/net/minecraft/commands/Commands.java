// Stand-in for Minecraft's Commands.
package net.minecraft.commands;
public final class Commands {
    public enum CommandSelection { DEDICATED }
}
