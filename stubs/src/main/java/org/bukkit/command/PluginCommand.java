// Stand-in for Bukkit's PluginCommand: a command from plugin.yml with its usage and executor.
package org.bukkit.command;

public class PluginCommand extends Command {

	public final String usage;
	public CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name);
		this.usage = usage == null ? "/<command>" : usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
