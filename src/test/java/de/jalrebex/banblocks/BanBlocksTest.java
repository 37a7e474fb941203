package de.jalrebex.banblocks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

// runs the plugin from target/classes in the stand-in server, as a server loads it from plugin.yml
public class BanBlocksTest {

	/**
	 * A join line: after the name, each word becomes one of alice's exact permissions. Players
	 * don't carry over to a new server, so tests that restart send this line again.
	 */
	private static final String STAFF = "join alice banblocks.alert banblocks.command.edit banblocks.command.info banblocks.command.setvio banblocks.command.break banblocks.command.add banblocks.command.list banblocks.command.remove banblocks.command.vio";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	// alice, in edit mode, has made the block at world 10 64 10 a BanBlock and selected it
	@Before
	public void start() throws Exception {
		restart(false);
		run(STAFF, "join bob", "alice /banblocks edit", "alice left world 10 64 10", "alice right world 10 64 10");
	}

	/**
	 * The buffer is cleared before stop, so the returned text includes what the old server's
	 * onDisable printed; pass false when no server is running or it is already stopped.
	 */
	private String restart(boolean stop) throws Exception {
		output.reset();
		if (stop) server.stop();
		server = new StandInServer(new File("target/classes"), folder.getRoot(), new PrintStream(output, true, "UTF-8"));
		return output.toString("UTF-8");
	}

	private String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) server.handle(line);
		return output.toString("UTF-8");
	}

	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "BanBlocks/config.yml").toPath()), "UTF-8");
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts) assertTrue("missing " + part + " in:\n" + text, text.contains(part));
	}

	@Test
	public void enableWritesDefaultsAndRestartLoadsSavedBlocks() throws Exception {
		assertHas(config(), "sounds: true");
		// Gives 10 64 10 two needed violations, has-to-break and a command, then makes 20 64 20 a
		// BanBlock and at once disables it with a second left click.
		run("alice /banblocks setvio 2", "alice /banblocks break", "alice /banblocks addcommand 0 say a;b", "alice left world 20 64 20", "alice left world 20 64 20");
		assertHas(restart(true), "[alice] \u00a7cBB \u00a7f// \u00a7c\u00a7aSaved 2 BanBlocks");
		// Each block is saved as one line of fields joined by ;;: world, x, y, z, active, needed
		// violations, has to break, then its commands, where say a;b has become say a,b.
		assertHas(config(), "world;;10;;64;;10;;true;;2;;true;;say a,b;;", "world;;20;;64;;20;;false;;0;;false;;");
		// On the new server alice must rejoin and enter edit mode again; left-clicking 20 64 20
		// re-enables it, which shows that its disabled state was loaded.
		assertHas(run(STAFF, "alice /banblocks edit", "alice right world 10 64 10", "alice /banblocks info", "alice /banblocks listcommands", "alice left world 20 64 20"),
				"Commands: \u00a7e1", "Needed Violations: \u00a7e2", "has to break: \u00a7etrue", "0: \u00a7fsay a,b", "Reenabled this BanBlock");
	}

	@Test
	public void editModeTogglesAndNeedsPermission() throws Exception {
		// Setup left alice in edit mode, so this edit switches it off and her click is let
		// through.
		assertHas(run("alice /banblocks edit", "alice left world 1 1 1"), "No longer in BanBlock Editing mode.", "not cancelled");
		assertHas(run("alice /banblocks edit"), "You are now in BanBlock Editing mode.");
		assertHas(run("bob /banblocks edit"), "[bob] \u00a7cYou don't have permission.");
	}

	@Test
	public void leftClickInEditModeMakesDisablesAndReenables() throws Exception {
		// A left click in edit mode makes a plain block a BanBlock; each further left click flips
		// it between disabled and active.
		assertHas(run("alice left world 1 2 3"), "effect HEART at world 1 2 3", "This block is now a BanBlock", "\ncancelled");
		assertHas(run("alice left world 1 2 3"), "effect VILLAGER_THUNDERCLOUD at world 1 2 3", "no longer an active BanBlock");
		assertHas(run("alice left world 1 2 3"), "Reenabled this BanBlock");
	}

	@Test
	public void rightClickInEditModeSelectsAndUnselects() throws Exception {
		// 10 64 10 is already selected by setup, so clicking it again clears the selection.
		assertHas(run("alice right world 10 64 10", "alice /banblocks info"), "No longer selecting this block.", "Please select a block");
		assertHas(run("alice right world 10 64 10", "alice /banblocks info"), "Selected this block.", "Commands: ");
		assertHas(run("alice right world 5 5 5"), "This block is not a BanBlock yet.");
	}

	@Test
	public void infoShowsSetvioAndBreak() throws Exception {
		assertHas(run("alice /banblocks setvio 3", "alice /banblocks break", "alice /banblocks info"),
				"Set the needed violations to 3!", "Commands: \u00a7e0", "Needed Violations: \u00a7e3", "has to break: \u00a7etrue");
		assertHas(run("alice /banblocks break", "alice /banblocks info"), "has to break: \u00a7efalse");
		assertHas(run("alice /banblocks setvio x"), "Usage: /banblocks setvio");
	}

	@Test
	public void commandsAreAddedListedEditedAndRemoved() throws Exception {
		// newcommand 0 inserts ahead of ban, pushing it to 1, and addcommand 9, past the end,
		// appends at #2.
		assertHas(run("alice /banblocks addcommand 0 ban %PLAYER%", "alice /banblocks newcommand 0 say a;b", "alice /banblocks addcommand 9 kick"),
				"you can't use semicolons", "Added command at position #2: \u00a77kick");
		assertHas(run("alice /banblocks lscommand"), "0: \u00a7fsay a,b", "1: \u00a7fban %PLAYER%", "2: \u00a7fkick");
		assertHas(run("alice /banblocks changecommand 1 tempban", "alice /banblocks delcommand 0", "alice /banblocks listcommands"),
				"0: \u00a7ftempban", "1: \u00a7fkick");
		assertHas(run("alice /banblocks editcommand 5 x", "alice /banblocks removecommand 5"), "Could not find command with number 5");
		assertHas(run("alice /banblocks removecommand x", "alice /banblocks addcommand x y"), "Usage: /banblocks removecommand", "Usage: /banblocks addcommand");
	}

	@Test
	public void vioShowsViolationsOfOnlinePlayers() throws Exception {
		run("alice /banblocks edit", "bob right world 10 64 10");
		assertHas(run("alice /banblocks vio bob"), "BanBlocks Violations: \u00a761");
		assertHas(run("join carol", "alice /banblocks vio carol"), "carol does not have any violations.");
		assertHas(run("alice /banblocks vio dave"), "Can't find player dave.");
	}

	@Test
	public void overviewForUnknownWordsAndConsoleIsRefused() throws Exception {
		assertHas(run("bob /banblocks"), "[bob] \u00a7a   BanBlocks created by exampledev - Command Overview");
		assertHas(run("bob /banblocks foo"), "Command Overview");
		assertHas(run("/banblocks edit"), "[console] Only usable ingame.");
	}

	@Test
	public void clickRunsCommandsAtNeededViolations() throws Exception {
		run("alice /banblocks setvio 2", "alice /banblocks addcommand 0 /kick %PLAYER% %UUID%", "alice /banblocks edit");
		assertHas(run("bob right world_nether 10 64 10", "alice /banblocks vio bob"), "not cancelled", "bob does not have any violations.");
		String first = run("bob right world 10 64 10");
		assertHas(first, "bob interacted with BanBlock at world: 10 64 10,    \u00a7f1 violations of 2", "[alice] sound NOTE_PIANO 0.8 1.5", "[alice] sound NOTE_PIANO 0.6 2.0", "\ncancelled");
		assertFalse(first.contains("console runs") || first.contains("[bob]"));
		// The second click, a left one, reaches 2 of 2, so the console runs the command without
		// its slash, with %PLAYER% and %UUID% filled in for bob.
		assertHas(run("bob left world 10 64 10"), "console runs: kick bob " + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes("UTF-8")), "\u00a742 violations of 2\u00a77 (Exception: false)", "\ncancelled");
		// eve holds banblocks.exception: her clicks reach the needed count and are still alerted,
		// but no command runs.
		String exempt = run("join eve banblocks.exception", "eve right world 10 64 10", "eve right world 10 64 10");
		assertHas(exempt, "(Exception: true)");
		assertFalse(exempt.contains("console runs"));
	}

	@Test
	public void breakBlockCountsOnlyWhenBroken() throws Exception {
		run("alice /banblocks addcommand 0 ban %PLAYER%", "alice /banblocks break", "alice /banblocks edit");
		assertHas(run("bob left world 10 64 10"), "not cancelled");
		assertHas(run("bob break world 10 64 10"), "bob broke BanBlock at world: 10 64 10", "console runs: ban bob", "\ncancelled");
	}

	@Test
	public void clickRightAfterBreakingIsGlitchAlertOnly() throws Exception {
		run("alice /banblocks edit");
		// A break of any block, here one that is not a BanBlock, turns an immediate right click on
		// a BanBlock into a glitch alert with no violation counted.
		String glitch = run("bob break world 1 1 1", "bob right world 10 64 10", "alice /banblocks vio bob");
		assertHas(glitch, "\u00a77bob might have tried to interact with BanBlock by glitching at world: 10 64 10", "bob does not have any violations.");
		// After 200 ms the click counts again, so the window after a break is shorter than that;
		// the needed count is 0 because none was set.
		Thread.sleep(200);
		assertHas(run("bob right world 10 64 10"), "1 violations of 0");
	}

	@Test
	public void alertsWithoutSoundWhenDisabled() throws Exception {
		server.stop();
		// The overwrite drops the BanBlock saved from setup, so it and the players are set up
		// again below.
		Files.write(new File(folder.getRoot(), "BanBlocks/config.yml").toPath(), "alerts:\n  sounds: false\n".getBytes("UTF-8"));
		restart(false);
		String alert = run(STAFF, "join bob", "alice /banblocks edit", "alice left world 10 64 10", "alice /banblocks edit", "bob left world 10 64 10");
		assertHas(alert, "[alice] \u00a7cBB \u00a7f// \u00a7cbob interacted");
		// No sound is played, and bob, who holds no permissions, gets no alert.
		assertFalse(alert.contains("sound") || alert.contains("[bob] \u00a7cBB"));
	}
}
