package com.garvabex.android.game.bingo.game.server.local;

import android.os.Handler;
import android.util.Log;

import com.garvabex.android.game.bingo.game.BingoClient;
import com.garvabex.android.game.bingo.game.GamePlayed;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServer;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServerDBAccess;
import com.garvabex.android.game.bingo.game.interfaces.IStartClient;
import com.garvabex.android.game.bingo.game.server.local.db.BingoDatabaseHelper;
import com.garvabex.android.game.bingo.game.server.local.db.IClientDAO;
import com.garvabex.android.game.bingo.game.server.local.db.IGamePlayedDAO;
import com.garvabex.android.game.bingo.game.server.local.db.IServerDAO;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local implementation of the bingo game server.
 */
public class LocalBingoServer implements IBingoServer, IBingoServerDBAccess {

	/**
	 * For debugging purpose.
	 */
	private static String TAG = LocalBingoServer.class.getSimpleName();
	
	/**
	 * List of connected clients to the server.
	 */
	private Map<String, BingoClient> clients = null;

	/**
	 * The active games of the clients, keyed by client identifier, with the numbers
	 * that have been daubed on them.
	 */
	private Map<String, GamePlayed> clientsGames = null;
	
	/**
	 * Array it indicates at which index if a number has been generated or not so far.
	 * A positive value in the boolean array for a particular index indicates the number
	 * (index + 1) has been generated.
	 */
	private boolean[] generated = null;
	
	/**
	 * The total number of numbers generated so far by the server.
	 */
	private int totalNumberGenerated = 0;
	
	/**
	 * The handler used to schedule the sending of numbers.
	 */
	private Handler handler = null;
	
	/**
	 * A boolean indicating if the current game is paused or not.
	 */
	private boolean gameIsPaused = true;
	
	/**
	 * This parameter is the delay in milliseconds between the generation of two
	 * consecutive numbers. The default value is 5 seconds which is mapped to a value of -1.
	 */
	private int numbersDelay = -1;
	
	/**
	 * The start date of the current game.
	 */
	private Date startDate = null;
	
	/**
	 * Runnable that sends a new number to all connected clients.
	 */
	private Runnable delayedNumberSender = new Runnable() {
		@Override
		public void run() {
			sendNewNumberToClients();
		}
	};

	/**
	 * Data Access Object of the clients known by the server.
	 */
	private IClientDAO clientDao = null;
	
	/**
	 * Data Access Object to interact with the local database.
	 * Allow to store or to retrieve the games played by this client.
	 * This DAO is an abstraction layer of the platform hosting this implementation since each type
	 * of mobile platform provides its own storage mechanism which needs to be wrapped to avoid
	 * app cross compatibility issue.
	 */
	private IGamePlayedDAO gamePlayedDao = null;

	/**
	 * Data Access Object of the local server that allows to store other game servers in the
	 * local DB for further reference.
	 */
	private IServerDAO serverDao = null;
	
	/**
	 * Constructor.
	 * @param sDao Data Access Object of the local server that allows to store other game servers
	 * in the local DB for further reference.
	 * @param cDao retrieve the list of {@link BingoClient} from the local server DB so that all clients
	 * already known by the server are restored.
	 * @param gDao used to store or to retrieve the games played by this client.
	 */
	public LocalBingoServer(IServerDAO sDao, IClientDAO cDao, IGamePlayedDAO gDao) {
		// 75 slots hold the numbers 1 to 75. A new server starts paused with no start date, so the
		// first restore or creation sets startDate.
		this(new boolean[75], 0, true, null, sDao, cDao, gDao);
	}
	
	/**
	 * Constructor.
	 * @param generatedNumbers the array of generated numbers so far.
	 * @param numbersGeneratedCount the total number of numbers already generated.
	 * @param isPaused if the game is then paused or not.
	 * @param start the start date of the game.
	 * @param sDao Data Access Object of the local server that allows to store other game servers
	 * in the local DB for further reference.
	 * @param gDao the Data Access Object that represents the local database.
	 * @param cDao retrieve the list of {@link BingoClient} from the local server DB so that all clients
	 * already known by the server are restored.
	 */
	public LocalBingoServer(
	        boolean[] generatedNumbers, int numbersGeneratedCount,
	        boolean isPaused, Date start, IServerDAO sDao,
	        IClientDAO cDao, IGamePlayedDAO gDao) {
		clients = new HashMap<String, BingoClient>();
		clientsGames = new HashMap<String, GamePlayed>();
		generated = generatedNumbers;
		// new Handler() binds to the looper of the constructing thread, so that thread must have a
		// looper, and delayed numbers are drawn and sent on it.
		handler = new Handler();
		gameIsPaused = isPaused;
		totalNumberGenerated = numbersGeneratedCount;
		startDate = start;
		serverDao = sDao;
		clientDao = cDao;
		gamePlayedDao = gDao;
	}
	
	@Override
	public void setNumbersDelay(int numbersDelaySecond) {
		// For example, 3 seconds gives 3000 ms. No argument can give -1, since the product is
		// always a multiple of 1000. An argument of 0 sends the numbers with no delay.
		numbersDelay = numbersDelaySecond * 1000; // In Milliseconds.
	}

	@Override
	public void notifyRegistration(IBingoClient client) {
		Log.d(TAG, "Client " + client.getName()  + " has registered");
		
		// Try first to retrieve the client from the server open game if not found, look for it from the DB.
		BingoClient c = clients.get(client.getId());
		// Stored clients are loaded into the map, but an in-memory entry with the same id is kept,
		// with its callback and playing state.
		if (c == null) {
			// Not found in the server opened game, looks into the DB.
			List<BingoClient> list = BingoDatabaseHelper.clientDao.getAllClients();
			for (BingoClient bc : list) {
				if (!clients.containsKey(bc.getId()))
					clients.put(bc.getId(), bc);
			}
			
			// Try again
			c = clients.get(client.getId());
		}
		
		if (c == null) {
			// Client is not known at all create it.
			c = new BingoClient(client);
			clients.put(client.getId(), c);
		}
		// The callback is always rebound, so a client that comes back with a new IBingoClient
		// instance receives later notifications on that instance.
		c.setClientGame(client);
	}

	@Override
	public void notifyBingo(IBingoClient client) {
		GamePlayed game = clientsGames.get(client.getId());
		// The caller must already have an active game in clientsGames. On a win, the game's
		// duration becomes non-zero, which marks it as finished, and the game is stored. For a
		// game started 90,500 ms earlier, the duration is 90.
		if (checkWinPattern(game.grid, game.numbersDaubed)) {
			// The victory of at least one player makes the current round close even if there
			// are remaining numbers in the stack to generate: the pending draw is cancelled and
			// the game is marked paused, as after the 75th number.
			handler.removeCallbacks(delayedNumberSender);
			gameIsPaused = true;
			game.durationSecond = (System.currentTimeMillis() - game.when.getTime()) / 1000;
			BingoDatabaseHelper.gamePlayedDao.addPlayedGame(game);
			// Only playing clients are told, and each one gets the victory before the end of the
			// round. Paused clients get neither.
			for (BingoClient c : clients.values())
				if (c.isPlaying()) {
					c.onClientVictory(client.getId(), client.getName());
					c.onRoundOver();
				}
		} else {
			// Only the caller is told of the wrong Bingo.
			client.onWrongBingo();
		}
	}

	@Override
	public void notifyReadyForGame(IBingoClient client, long gameStartDateToRestore) {
		Log.d(TAG, "Client " + client.getName()  + " is starting a new game");
		// Only prepares or restores the game and the server state. Numbers start flowing with
		// requestResumeCurrentGame.
		restoreOrCreateGamePlayed(client.getId(), gameStartDateToRestore);
	}

	@Override
	public void notifyPauseCurrentGame(IBingoClient client) {
		BingoClient bc = clients.get(client.getId());
		// The client must be registered, otherwise bc is null.
		bc.setPlayingState(false);

		Log.d(TAG, client.getName() + " wants to pause current game");
		
		// If all clients have paused their game, pause it.
		boolean noClientConnected = true;
		for (BingoClient c : clients.values()) {
			if (c.isPlaying()) {
				noClientConnected = false;
				break;
			}
		}
		
		// Once no client is playing, the pending draw is cancelled before the state is saved, so
		// no number is drawn while paused. -1 leaves the drawn numbers untouched.
		if (noClientConnected) {
			// Cancel any pending number sending to all clients.
			handler.removeCallbacks(delayedNumberSender);
			pauseGame(-1);
		}
	}

	@Override
	public void notifyNumberDaubed(IBingoClient client, int number,	boolean daubed) {
		// Locate the game to update with the daubed number.
		GamePlayed g = clientsGames.get(client.getId());
		// A daub from a client without an active game is only logged.
		if (g != null) {
			// Look in the grid for the associated number.
			for (int line=0; line<5; line++) {
				for (int column=0; column<5; column++) {
					if (g.grid[column*5+line] == number) {
						// Grid numbers are all distinct, so at most one cell can match.
						// checkWinPattern tests for the 1 and 0 written here.
						g.numbersDaubed[column*5+line] = daubed ? 1 : 0;
						break;
					}					
				}
			}
		} else {
			Log.e(TAG, "Game not found for this client");
		}
	}

	@Override
	public void requestAllPlayedGames(IStartClient client) {
		// Read from the DB on every call, without the caching or sorting done by
		// BingoClient.getPlayedGames.
		List<GamePlayed> games = BingoDatabaseHelper.gamePlayedDao.getAllGamesForClient(client.getId());
		client.onGamesPlayedList(games);
	}

	@Override
	public void requestResumeCurrentGame(IBingoClient client, long gameStartDateToRestore) {
		Log.d(TAG, client.getName() + " wants to resume current game");
		
		BingoClient c = clients.get(client.getId());
		// Throws IllegalStateException when neither a game nor a start date can be found.
		GamePlayed result = restoreOrCreateGamePlayed(client.getId(), gameStartDateToRestore);

		if (c != null) {
			c.setPlayingState(true);
			// A paused game is restarted by drawing one number now, and that draw schedules the
			// next ones. A running game keeps its schedule, and a round with all 75 numbers drawn
			// draws no more.
			if (gameIsPaused && totalNumberGenerated < 75) {
				Log.d(TAG, "Game is now resuming...");
				sendNewNumberToClients();
			}
			
			// Response to the resume call of the client.
			if (c.isPlaying()) {
				client.onGameToPlayRestored(result);
			}
		} else {
			Log.e(TAG, "Unable to find client " + client.getId() + " from DB");
			// Resuming requires an earlier notifyRegistration.
			throw new IllegalStateException("Client has not registered before requesting game resume");
		}
	}

	/**
	 * Initiates the array of generated numbers to the start of a game.
	 * It also sets the relevant states according to the start of the game.
	 * @return the newly assigned date that will be used as start date of the game.
	 */
	private Date initNewGame() {
		// The draw is shared by all clients, so starting a new game for one client restarts the
		// draw for everyone. Its pending draw is cancelled and it stays paused so that the next
		// resume starts sending.
		handler.removeCallbacks(delayedNumberSender);
		generated = new boolean[75];
		totalNumberGenerated = 0;
		gameIsPaused = true;
		
		// Associate a date to the start of the game that will be used to identify the game in the database.
		startDate = new Date(System.currentTimeMillis());
		return startDate;
	}
	
	/**
	 * Paused the current game and reset the generated number at the passed index
	 * in the generated array. This method is called when the last client just
	 * paused its game.
	 * @param numberToRemove the index of the number to remove from the list of generated numbers. If
	 * this index is negative generated numbers state won't be reset.
	 */
	private void pauseGame(int numberToRemove) {
		// Indexes from 0 are reset; -1 keeps the drawn numbers.
		if (numberToRemove >= 0)
			generated[numberToRemove] = false;
		gameIsPaused = true;

		Log.d(TAG, "Game is now paused");
		// The DB is written only when the game pauses, so stored state reflects the last pause.
		saveServerState();
	}

	/**
	 * For a new game, the generated Bingo grid of number for one player is generated.
	 * It follows the properties of the Bingo game itself which is a sequence of 5 columns of
	 * 15 possible numbers each (overall total of 75 possible numbers).
	 * @return The number grid with 5 columns of 5 numbers each.
	 */
	private int[] generateNewGrid() {
		boolean[] assigned = new boolean[75];
		int[] cells = new int[25];
		for (int line=0; line<5; line++) {
			for (int column=0; column<5; column++) {
				// Generate a new random number of this column.
				int n = (int)(Math.random()*15) + column*15;
				while (assigned[n]) {
					n = (int)(Math.random()*15) + column*15;
				}
				
				// Mark this number as assigned in the grid.
				assigned[n] = true;
				// Stored row by row with 1-based numbers. For example, line 1, column 2 goes to
				// cell 7 and holds a number from 31 to 45.
				cells[line*5+column] = n+1;
			}
		}
		return cells;
	}

	/**
	 * At every configured delay, the method is invoked to get a new random number from the
	 * server. The status of the generated numbers is updated. If the last client just has
	 * paused the game no client will be selected.
	 */
	private void sendNewNumberToClients() {
		// Generate number until a new not already generated is found.
		int n = (int)(Math.random()*75);
		// Retries until an undrawn index turns up, so this ends only while at least one of the 75
		// numbers is left.
		while (generated[n]) {
			n = (int)(Math.random()*75);
		}
		// Marked as drawn before sending, so a Bingo claimed on this number right away is
		// accepted.
		generated[n] = true;

		Log.d(TAG, "The new number is " + (n+1));

		// Some clients may have paused their game meanwhile. If all clients are paused
		// there is no point in continuing generating numbers.
		boolean noClientConnected = true;
		for (BingoClient c : clients.values()) {
			if (c.isPlaying()) {
				noClientConnected = false;
				Log.d(TAG, "Sending " + (n+1) + " to " + c.getName());
				c.onNewNumber(n+1);
			} else {
				Log.d(TAG, "Client " + c.getName() + " is paused no number sent.");
			}
		}

		// No playing client received n, so it goes to pauseGame to undo its draw.
		// totalNumberGenerated is counted only in the other branch.
		if (noClientConnected) {
			// Remove the last generated number and keep the game paused until
			// a new client shows up.
			pauseGame(n);
		} else {
			// Check if all numbers have been generated to notify game clients.
			totalNumberGenerated++;
			gameIsPaused = false;
			// After the 75th number the round ends: the game is marked paused and nothing more is
			// scheduled.
			if (totalNumberGenerated == 75) {
				// The round is over, no more number to generate.
				gameIsPaused = true;
				for (BingoClient c : clients.values())
					if (c.isPlaying())
						c.onRoundOver();
				return;
			}
		
			// Schedule the next number after the configured delay (5s by default).
			handler.postDelayed(delayedNumberSender, numbersDelay == -1 ? 5000 : numbersDelay);
		}
	}

	/**
	 * Restore the game for the client from the DB or create it if doesn't exist.
	 * @param clientId the unique identifier of the client sending the request.
	 * @param gameStartDateToRestore the game identifier of the game to resume, if this identifier
	 * 								 is -1, the last unfinished game for this client is restored,
	 * 								 if it is 0, a new game is created.
	 * @return the instance of the {@link GamePlayed} that has been restored or created.
	 */
	private GamePlayed restoreOrCreateGamePlayed(String clientId, long gameStartDateToRestore) {
		// Attempt to restore it from the DB.
		GamePlayed game = clientsGames.get(clientId);
		// An in-memory game takes precedence unless it is finished. gameStartDateToRestore is read
		// only when the client has no active game.
		if ((game == null) || (game.durationSecond != 0)) {
			// The game is not in the list of inflight game try in the DB.
			if (gameStartDateToRestore == -1)
				game = getClientLastGame(clientId);
			else if (gameStartDateToRestore == 0) {
				// Create a new game, many properties are missing and need to be set in other
				// callback methods triggered after this one.
				startDate = initNewGame();
				// initNewGame resets the shared draw and sets startDate, so the DB restore of
				// server state below is skipped.
				game = new GamePlayed(clientId, startDate);
				game.grid = generateNewGrid();
				game.numbersDaubed = new int[25];
			} else {
				game = BingoDatabaseHelper.gamePlayedDao.getGameForClient(clientId, gameStartDateToRestore);
			}
			// A null result is stored as well; the next call then finds no game and searches
			// again.
			clientsGames.put(clientId, game);
		}
		
		// Set the internal parameters of the game server to reflect the one that has been
		// found in the DB.
		IBingoServerDBAccess storedState = null;
		// Server state is loaded from the DB only while no start date is set. It is looked up by
		// the game's start time in milliseconds; with none stored, startDate stays null.
		if ((game != null) && (startDate == null))
			storedState = BingoDatabaseHelper.serverDao.getServer(game.when.getTime());
		if (storedState != null) {
			setStartDate(storedState.getStartDate());
			setGeneratedNumbers(storedState.getGeneratedNumbers());
			setTotalNumbersGenerated(storedState.getTotalNumbersGenerated());
			setGamePausedState(storedState.isGamePaused());
		}

		if ((game == null) || (startDate == null))
			throw new IllegalStateException("Unable to create/restore GamePlayed and GameServed, impossible to play");
		return game;
	}
	
	/**
	 * Performs a scan of the Bingo grid as passed with the daubing information to be
	 * validated with the list of numbers generated by the server. This method checks
	 * if the daubed numbers in the grid have already been generated by the server.
	 * It searches for a Bingo line on the lines, columns and diagonals of the grid.
	 * If a line is found with all daubed numbers part of the generated numbers so far
	 * then the game is considered won otherwise it is not.
	 * @param cardNumbers the grid of the client with a number daubed or not.
	 * @param daubCard indicates if a particular number as been daubed or not.
	 * @return <code>true</code> if a line PATTERN has been found, <code>false</code> otherwise.
	 */
	private boolean checkWinPattern(int[] cardNumbers, int[] daubCard) {
		Log.d(TAG, "Checking Win Patterns...");

		// Counters of consecutive daubed cells whose number has been generated.
		int lineFound = 0;
		int columnFound = 0;
		int diagonalFound1 = 0;
		int diagonalFound2 = 0;
		// The diagonal counters are not reset per row, since each diagonal spans all five rows.
		for (int line=0; line<5; line++) {
			lineFound = 0;
			columnFound = 0;
			for (int column=0; column<5; column++) {
				// Each counter counts only when the cell that it counts is daubed. A daubed cell
				// whose number was not drawn resets the run to 0. Numbers are 1-based, hence the
				// -1 index.
				if (daubCard[column*5+line] == 1)
					columnFound = generated[cardNumbers[column*5+line]-1] ? columnFound+1 : 0;
				if (daubCard[line*5+column] == 1)
					lineFound = generated[cardNumbers[line*5+column]-1] ? lineFound+1 : 0;
				if (line == column) {
					// This grid cell is part of a diagonal.
					if (daubCard[line*5+column] == 1)
						diagonalFound1 = generated[cardNumbers[line*5+column]-1] ? diagonalFound1+1 : 0;
					if (daubCard[line*5+(4-column)] == 1)
						diagonalFound2 = generated[cardNumbers[line*5+(4-column)]-1] ? diagonalFound2+1 : 0;
				}
			}

			// Check now if one line is fully satisfying the PATTERN otherwise reset variables
			// for checking next row (line).
			if ((columnFound == 5) || (lineFound == 5) ||
			    (diagonalFound1 == 5) || (diagonalFound2 == 5)) {
				// Row / Line / Diagonal is found.
				return true;
			}
		}
		
		Log.d(TAG, "Win NOT pattern found.");
		return false;
	}

	/**
	 * Save the current state of the server when there is a change in this state.
	 * Indeed the server actively save its state when no client is anymore connected
	 * in case the application goes down.
	 */
	private void saveServerState() {
		// Save also all clients (and their games) 
		BingoDatabaseHelper.serverDao.addServer(this);
		// Every known client is written, whether or not it is playing, with its active game if it
		// has one in this server.
		for (BingoClient c : clients.values()) {
			BingoDatabaseHelper.clientDao.addClient(c);
			GamePlayed game = clientsGames.get(c.getId());
			if (game != null)
				BingoDatabaseHelper.gamePlayedDao.addPlayedGame(game);
		}
	}
	
	/**
	 * Returns the last unfinished {@link GamePlayed} that has been played by
	 * the passed client.
	 * @param clientId the unique identifier of the client which the search
	 * is restricted to.
	 * @return the last unfinished game played by the client, <code>null</code> if
	 * there is none.
	 */
	private GamePlayed getClientLastGame(String clientId) {
		// Relies on getPlayedGames being sorted oldest first, so walking from the end returns the
		// newest game with a duration of 0. An unknown client yields null.
		BingoClient c = clients.get(clientId);
		if (c != null) {
			List<GamePlayed> list = c.getPlayedGames();
			// Iterates on the list in descending direction to restore the more recent game
			// that hasn't been finished.
			for(int i=list.size()-1; i>=0; i--){
				GamePlayed result = list.get(i);
				if (result.durationSecond == 0)
					return result;
			}
		}
		return null;
	}

	@Override
	public void setGeneratedNumbers(boolean[] numbers) {
		// The caller's array is kept as is, so later writes to it change the draw.
		generated = numbers;
	}

	@Override
	public boolean[] getGeneratedNumbers() {
		return generated;
	}

	@Override
	public int getTotalNumbersGenerated() {
		return totalNumberGenerated;
	}

	@Override
	public boolean isGamePaused() {
		return gameIsPaused;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public void setTotalNumbersGenerated(int total) {
		totalNumberGenerated = total;
	}

	@Override
	public void setGamePausedState(boolean state) {
		gameIsPaused = state;
	}

	@Override
	public void setStartDate(Date date) {
		startDate = date;
	}

}
