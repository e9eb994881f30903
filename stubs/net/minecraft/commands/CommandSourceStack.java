// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
public record CommandSourceStack(ServerLevel getLevel, Vec3 getPosition) {
    /**
     * Only prints to standard output, and the broadcast flag is ignored.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { System.out.println(message.get().getString()); }
    public void sendFailure(Component message) { System.out.println(message.getString()); }
}
