package com.garvabex.android.game.bingo.game.server.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvabex.android.game.bingo.game.GamePlayed;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
			int column = cell % 5;
			assertTrue(alice.game.grid[cell] > column * 15 && alice.game.grid[cell] <= column * 15 + 15);
		}
		assertEquals(1, alice.numbers.size());
		advance(5);
		assertEquals(2, alice.numbers.size());

		server.notifyPauseCurrentGame(alice);
		advance(20);
		assertEquals(2, alice.numbers.size());
		server.requestAllPlayedGames(alice);
		assertEquals(1, alice.history.size());
		assertEquals(alice.game.when, alice.history.get(0).when);
	}
}
