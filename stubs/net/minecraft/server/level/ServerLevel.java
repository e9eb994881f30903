// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
public class ServerLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    /**
     * Minecraft's constructor takes many more arguments; here the chunk cache comes only from the
     * generator and a RandomState holding the seed.
     */
    public ServerLevel(MinecraftServer server, ChunkGenerator generator, long seed) { this.server = server; chunkSource = new ServerChunkCache(generator, new RandomState(seed)); }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
}
