/*
 * Tests the local bingo server through the IBingoServer that LocalAndroidService's onBind returns,
 * with each Player recording what it is told. Numbers are drawn on Robolectric's paused main
 * looper, so they come only when a test advances the fake clock, idles the looper or runs one
 * task. The first number is drawn at once and then one every five seconds, unless setNumbersDelay
 * changes the pace. Each startService builds a new instance, and the tests expect games paused in
 * an earlier instance to be found by a later one.
 */
package com.garvabex.android.game.bingo.game.server.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvabex.android.game.bingo.game.GamePlayed;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the local game through the binder of {@link LocalAndroidService}, started as Android
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAndroidServiceTest {

	/**
	 * Records what the server tells one client.
	 */
	static class Player implements IBingoClient {
		final String id;
		final List<Integer> numbers = new ArrayList<Integer>();
		GamePlayed game;
		List<GamePlayed> history;
		int victories, roundsOver, wrongBingos;

		Player(String clientId) {
			id = clientId;
		}

		public String getId() { return id; }
		public String getName() { return id; }
		public void onGamesPlayedList(List<GamePlayed> games) { history = games; }
		public void onNewNumber(int number) { numbers.add(number); }
		public void onClientVictory(String clientId, String clientName) { victories++; }
		public void onRoundOver() { roundsOver++; }
		public void onGameToPlayRestored(GamePlayed g) { game = g; }
		public void onWrongBingo() { wrongBingos++; }
	}

	static IBingoServer startService() {
		return (IBingoServer) Robolectric.buildService(LocalAndroidService.class).create().get().onBind(new Intent());
	}

	/**
	 * The game id picks what is played: the tests pass 0 for a new game, -1 for the last paused
	 * game, or a game's start time in milliseconds.
	 */
	static void play(IBingoServer server, Player player, long game) {
		server.notifyReadyForGame(player, game);
		server.requestResumeCurrentGame(player, game);
	}

	static void advance(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void newGameDrawsNumbersAndIsListedAfterPause() {
		IBingoServer server = startService();
		Player alice = new Player("alice");
		server.notifyRegistration(alice);
		play(server, alice, 0);

		assertEquals(25, alice.game.grid.length);
		for (int cell = 0; cell < 25; cell++) {
			// Each column holds a range of fifteen numbers. For example, column 2 must hold
			// numbers from 31 to 45.
			int column = cell % 5;
			assertTrue(alice.game.grid[cell] > column * 15 && alice.game.grid[cell] <= column * 15 + 15);
		}
		// One number is drawn at once, and the next follows five seconds later.
		assertEquals(1, alice.numbers.size());
		advance(5);
		assertEquals(2, alice.numbers.size());

		server.notifyPauseCurrentGame(alice);
		// Twenty seconds after the pause still bring no number, so pausing stops the draw.
		advance(20);
		assertEquals(2, alice.numbers.size());
		server.requestAllPlayedGames(alice);
		assertEquals(1, alice.history.size());
		assertEquals(alice.game.when, alice.history.get(0).when);
	}

	static void daub(IBingoServer server, Player player, boolean daubed, int... cells) {
		for (int cell : cells)
			server.notifyNumberDaubed(player, player.game.grid[cell], daubed);
	}

	/**
	 * Calls Bingo on the cells, then clears them.
	 */
	static void bingo(IBingoServer server, Player player, int... cells) {
		// The daubs are cleared afterwards, so each call is judged on its own cells only.
		daub(server, player, true, cells);
		server.notifyBingo(player);
		daub(server, player, false, cells);
	}

	/**
	 * @return the cells of the first row whose numbers have all been drawn, or null.
	 */
	static int[] drawnRow(Player player) {
		for (int row = 0; row < 25; row += 5) {
			boolean drawn = true;
			for (int cell = row; cell < row + 5; cell++)
				drawn &= player.numbers.contains(player.game.grid[cell]);
			if (drawn)
				return new int[] { row, row + 1, row + 2, row + 3, row + 4 };
		}
		return null;
	}

	@Test
	public void drawnLinesWinForPlayingClientsOnly() throws InterruptedException {
		IBingoServer server = startService();
		Player alice = new Player("alice"), bob = new Player("bob");
		server.notifyRegistration(alice);
		server.notifyRegistration(bob);
		server.setNumbersDelay(0);
		play(server, alice, 0);
		// Before the looper runs, too few numbers are out to complete the middle row, so this
		// Bingo is wrong.
		bingo(server, alice, 10, 11, 12, 13, 14);
		assertEquals(1, alice.wrongBingos);

		// With a delay of 0, one idle draws all 75 numbers, each number once, and ends the round.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(75, new HashSet<Integer>(alice.numbers).size());
		assertEquals(1, alice.roundsOver);
		server.requestResumeCurrentGame(alice, 0);
		// Resuming a fully drawn game repeats none of its numbers.
		assertEquals(75, alice.numbers.size());
		// The game's duration counts whole seconds of the real clock.
		Thread.sleep(1000);
		// The middle row, the middle column and both diagonals win. Cells 0 to 3 with 9 form no
		// line, which makes the second wrong Bingo. Each win also ends a round, so there are 1
		// plus 4 rounds over.
		bingo(server, alice, 10, 11, 12, 13, 14);
		bingo(server, alice, 2, 7, 12, 17, 22);
		bingo(server, alice, 0, 6, 12, 18, 24);
		bingo(server, alice, 4, 8, 12, 16, 20);
		bingo(server, alice, 0, 1, 2, 3, 9);
		assertEquals(4, alice.victories);
		assertEquals(5, alice.roundsOver);
		assertEquals(2, alice.wrongBingos);
		assertEquals(0, bob.numbers.size() + bob.victories + bob.roundsOver);

		// A new game follows the won one, and a Bingo in the middle of its draw ends the draw.
		GamePlayed won = alice.game;
		alice.numbers.clear();
		play(server, alice, 0);
		assertNotSame(won, alice.game);
		int[] row;
		// Runs one task at a time, so the Bingo comes as soon as a row is complete rather than
		// after the whole draw.
		while ((row = drawnRow(alice)) == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		bingo(server, alice, row);
		assertEquals(5, alice.victories);
		int drawn = alice.numbers.size();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(drawn, alice.numbers.size());

		server.notifyPauseCurrentGame(alice);
		server.requestAllPlayedGames(alice);
		assertEquals(2, alice.history.size());
		// The list puts the won game first, and the one-second sleep gives it a duration above
		// zero.
		assertTrue(alice.history.get(0).durationSecond > 0);
		assertArrayEquals(won.grid, alice.history.get(0).grid);
	}

	@Test
	public void setNumbersDelaySetsThePace() {
		IBingoServer server = startService();
		Player alice = new Player("alice");
		server.notifyRegistration(alice);
		server.setNumbersDelay(2);
		play(server, alice, 0);
		// With a delay of 2 seconds, the second number is due at 2 seconds, not at 1.
		advance(1);
		assertEquals(1, alice.numbers.size());
		advance(1);
		assertEquals(2, alice.numbers.size());
	}

	/**
	 * Plays a new game in a new service until the number count is drawn, daubs a cell and pauses.
	 */
	static Player playAndPause(int count, int daubedCell) {
		IBingoServer server = startService();
		Player alice = new Player("alice");
		server.notifyRegistration(alice);
		play(server, alice, 0);
		// Numbers are drawn at 0, 5, 10 seconds and so on, so a count of 10 advances 45 seconds.
		advance((count - 1) * 5);
		daub(server, alice, true, daubedCell);
		server.notifyPauseCurrentGame(alice);
		assertEquals(count, alice.numbers.size());
		return alice;
	}

	/**
	 * Restores a game in a new service and checks it is the paused one by drawing the rest.
	 */
	static void assertRestored(Player paused, long game) {
		IBingoServer server = startService();
		Player alice = new Player("alice");
		server.notifyRegistration(alice);
		server.setNumbersDelay(0);
		play(server, alice, game);
		assertArrayEquals(paused.game.grid, alice.game.grid);
		assertArrayEquals(paused.game.numbersDaubed, alice.game.numbersDaubed);

		shadowOf(Looper.getMainLooper()).idle();
		Set<Integer> drawn = new HashSet<Integer>(paused.numbers);
		drawn.addAll(alice.numbers);
		// The paused numbers and the rest must add up to 75 and all be distinct, so the restored
		// game draws no number twice and ends only once.
		assertEquals(75, paused.numbers.size() + alice.numbers.size());
		assertEquals(75, drawn.size());
		assertEquals(1, alice.roundsOver);
	}

	@Test
	public void pausedGamesRestoreByLastOrStartDate() {
		Player first = playAndPause(3, 4);
		Player second = playAndPause(10, 20);
		// -1 restores the last paused game, which is the second one. The first is found by its
		// start time in milliseconds.
		assertRestored(second, -1);
		assertRestored(first, first.game.when.getTime());
	}

	@Test(expected = IllegalStateException.class)
	public void resumeBeforeRegistrationThrows() {
		startService().requestResumeCurrentGame(new Player("carol"), 0);
	}

	@Test
	public void playersPauseOneAfterTheOther() {
		playAndPause(2, 0);
		IBingoServer server = startService();
		Player bob = new Player("bob");
		server.notifyRegistration(bob);
		play(server, bob, 0);
		server.notifyPauseCurrentGame(bob);
		server.requestAllPlayedGames(bob);
		// Alice paused a game in another instance first, yet Bob's list shows only one game.
		assertEquals(1, bob.history.size());
	}

	@Test
	public void aNewPlayerKeepsTheOthersInTheOneDraw() throws InterruptedException {
		playAndPause(2, 0);
		IBingoServer server = startService();
		Player alice = new Player("alice"), bob = new Player("bob");
		server.notifyRegistration(alice);
		play(server, alice, 0);
		// Games are dated by the real clock.
		Thread.sleep(2);
		server.notifyRegistration(bob);
		play(server, bob, 0);
		advance(5);
		// Alice got a number when her game started, another when Bob's game restarted the draw,
		// and a third at 5 seconds. Bob got his first number and the 5-second one.
		assertEquals(3, alice.numbers.size());
		assertEquals(2, bob.numbers.size());

		// Bob's new game restarted the draw, so none is stored for Alice's game.
		server.notifyPauseCurrentGame(alice);
		server.notifyPauseCurrentGame(bob);
		IBingoServer restarted = startService();
		restarted.notifyRegistration(alice);
		// -1 asks for the last paused game, and the test expects none for Alice, not even the one
		// playAndPause paused at the start.
		assertThrows(IllegalStateException.class, () -> restarted.requestResumeCurrentGame(alice, -1));
	}
}
