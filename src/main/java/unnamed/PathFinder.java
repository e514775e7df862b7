package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PathFinder
{

	private int startCol = 0;
	private int startRow = 0;

	private int goalCol = 0;
	private int goalRow = 0;

	private int cols;
	private int rows;

	private short[][] rawMap;
	private byte[][] costs;

	// record the final route
	private Vector path;
	private byte[][] route;

	// nums of Open/Visited
	private int openCount = 0;
	private int visitedCount = 0;
	private boolean active = false;

	// if markVisited(x, y) then visited[y][x]
	private boolean[][] visited;

	// nodes[row][col] = { open flag, cost so far, distance to goal, score, direction from parent }
	private short[][][] nodes;

	public PathFinder()
	{
		path = new Vector();
	}

	public final void setMap(short[][] rw)
	{
		this.rawMap = rw;
		// Expects a non-empty rectangular grid indexed [row][col]. A nonzero value marks a cell as
		// impassable.
		this.cols = rw[0].length;
		this.rows = rw.length;
		this.costs = new byte[rows][cols];
	}

	// fill vector path; coordinates are in pixels, cells are 30 pixels wide
	public final void findPath(int fromX, int fromY, int toX, int toY)
	{
		// Pixel positions become cells by integer division, e.g. x 95 gives column 3.
		startCol = fromX / 30;
		startRow = fromY / 30;
		goalCol = toX / 30;
		goalRow = toY / 30;

		path.removeAllElements();
		// copy the map costs, then mark occupied cells as blocked
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < cols; x++)
				costs[y][x] = (byte) (rawMap[y][x]);
		}

		int[][] occupied = StageScene.instance.mapScene.npcManager.getNpcGrid();
		for (int i = 0; i < occupied.length; i++)
		{
			// Occupied cells are given as { row, col }; entries outside the grid are skipped.
			if (occupied[i][0] < 0 || occupied[i][1] < 0 || occupied[i][0] > rows - 1 || occupied[i][1] > cols - 1)
				continue;
			costs[occupied[i][0]][occupied[i][1]] = 1;
		}

		visited = null;
		nodes = null;

		// reset
		visited = new boolean[rows][cols];
		nodes = new short[rows][cols][5];
		visitedCount = 0;
		openCount = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
			{
				nodes[y][x][0] = 0;
				nodes[y][x][1] = costs[y][x];
				// The heuristic is the Manhattan distance to the goal.
				nodes[y][x][2] = (short) (Math.abs(y - goalRow) + Math.abs(x - goalCol));
				nodes[y][x][3] = (short) (nodes[y][x][1] + nodes[y][x][2]);
				nodes[y][x][4] = 0;
			}

		openNode(startCol, startRow);

		if (!isBlocked(startCol + 1, startRow))
		{
			openNode(startCol + 1, startRow);
			setDirection(startCol + 1, startRow, 3);
			updateCost(startCol + 1, startRow, goalCol, goalRow);
		}

		if (!isBlocked(startCol - 1, startRow))
		{
			openNode(startCol - 1, startRow);
			setDirection(startCol - 1, startRow, 4);
			updateCost(startCol - 1, startRow, goalCol, goalRow);
		}

		if (!isBlocked(startCol, startRow + 1))
		{
			openNode(startCol, startRow + 1);
			setDirection(startCol, startRow + 1, 1);
			updateCost(startCol, startRow + 1, goalCol, goalRow);
		}

		if (!isBlocked(startCol, startRow - 1))
		{
			openNode(startCol, startRow - 1);
			setDirection(startCol, startRow - 1, 2);
			updateCost(startCol, startRow - 1, goalCol, goalRow);
		}
		closeNode(startCol, startRow); // has been visited

		int nextCol, nextRow;
		nextCol = startCol;
		nextRow = startRow;
		markVisited(startCol, startRow); // mark as visit

		// 255 is the ceiling for scores. An open cell scoring 255 or more is never chosen, and the
		// search then continues from the current cell.
		short min = 255;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
			{
				if (nodes[y][x][0] != 1)
					continue;
				if (min > nodes[y][x][3])
				{
					min = nodes[y][x][3];
					nextCol = x;
					nextRow = y;
				}
			}

		expandFrontier(nextCol, nextRow, goalCol, goalRow);
		// The goal counts as reached only when its direction field is set. If start and goal are
		// the same cell, nothing is found and the route is empty.
		if (isGoalReached())
		{
			tracePath(goalCol, goalRow);
			// The start cell is appended last because tracePath stops without recording it.
			path.addElement(new byte[] { (byte) startRow, (byte) startCol });
		}

		// path runs from goal to start; route holds it from start to goal
		route = new byte[path.size()][2];
		int pathIndex = path.size() - 1, routeIndex = 0;
		while (pathIndex >= 0)
		{
			route[routeIndex] = (byte[]) path.elementAt(pathIndex);
			routeIndex++;
			pathIndex--;
		}

	}

	public final boolean isGoalReached()
	{
		if (nodes[goalRow][goalCol][4] == 0)
			return false;
		return true;

	}

	public final void setActive(boolean active)
	{
		// The argument is ignored; this always disables painting.
		this.active = false;
	}

	public final byte[][] getRoute()
	{
		return route;
	}

	// returns the first b elements of route, or the whole route if it is shorter
	public final byte[][] getRouteUpTo(int b)
	{
		// Returns the stored array itself when it is shorter than b, and a copy otherwise.
		if (route.length < b)
			return route;
		byte[][] firstSteps = new byte[b][2];
		for (int k = 0; k < b; k++)
		{
			firstSteps[k][0] = route[k][0];
			firstSteps[k][1] = route[k][1];
		}
		return firstSteps;
	}

	// --- functions ---
	private void markVisited(int x, int y)
	{
		visited[y][x] = true;
		visitedCount++;
	}

	private void openNode(int x, int y)
	{
		nodes[y][x][0] = 1;
		openCount++;
	}

	private void closeNode(int x, int y)
	{
		nodes[y][x][0] = 0;
		openCount--;
	}

	private boolean isBlocked(int x, int y)
	{
		if (x < 0 || x > cols - 1 || y < 0 || y > rows - 1)
			return true;
		// Visited cells and nonzero-cost cells are treated the same as off-grid cells.
		if (visited[y][x])
			return true;
		else if (costs[y][x] != 0)
			return true;

		return false;
	}

	// direction in which the cell was entered from its parent:
	// 1 down, 2 up, 3 right, 4 left
	private void setDirection(int x, int y, int d)
	{
		nodes[y][x][4] = (short) d;
	}

	/**
	 * The cost so far is the parent's cost plus one step; isBlocked lets only cells of cost 0 be
	 * walked, so every step costs the same.
	 */
	private void updateCost(int col, int row, int toCol, int toRow)
	{
		short a;
		switch (nodes[row][col][4])
		{
		case 1: // direction : DOWN
			a = (short) (nodes[row - 1][col][1] + 1);
			break;
		case 2: // direction : UP
			a = (short) (nodes[row + 1][col][1] + 1);

			break;
		case 3: // direction : RIGHT
			a = (short) (nodes[row][col - 1][1] + 1);
			break;
		case 4: // direction : LEFT
			a = (short) (nodes[row][col + 1][1] + 1);
			break;
		default:
			a = (short) (costs[row][col]);
			break;
		}
		nodes[row][col][1] = a;
		a = (short) (Math.abs(col - toCol) + Math.abs(row - toRow));
		nodes[row][col][2] = a;
		// The score is the cost so far plus the distance to the goal stored just above.
		nodes[row][col][3] = (short) (nodes[row][col][1] + nodes[row][col][2]);
	}

	private void expandFrontier(int col, int row, int toCol, int toRow)
	{
		int nextCol, nextRow;
		nextCol = col;
		nextRow = row;
		short min;
		// Stops on reaching the goal or when no cell remains open. closeNode decrements openCount
		// even for cells that were not open, so the count can end early.
		while ((col != toCol || row != toRow) && openCount != 0)
		{
			closeNode(col, row);
			markVisited(col, row); // has been visited
			if (!isBlocked(col + 1, row))
			{
				if (nodes[row][col + 1][0] == 0) // has not been opened
				{
					openNode(col + 1, row);
					setDirection(col + 1, row, 3);
					updateCost(col + 1, row, toCol, toRow);
				}
				else if (nodes[row][col + 1][0] == 1) // is opened now
				{
					if (nodes[row][col][1] + 1 < nodes[row][col + 1][1])
					{
						setDirection(col + 1, row, 3);
						updateCost(col + 1, row, toCol, toRow);
					}
				}
			}

			if (!isBlocked(col - 1, row))
			{
				if (nodes[row][col - 1][0] == 0) // has not been opened
				{
					openNode(col - 1, row);
					setDirection(col - 1, row, 4);
					updateCost(col - 1, row, toCol, toRow);
				}
				else if (nodes[row][col - 1][0] == 1) // is opened now
				{
					if (nodes[row][col][1] + 1 < nodes[row][col - 1][1])
					{
						setDirection(col - 1, row, 4);
						updateCost(col - 1, row, toCol, toRow);
					}
				}
			}

			if (!(isBlocked(col, row + 1)))
			{
				if (nodes[row + 1][col][0] != 0)
				{
					if (nodes[row + 1][col][0] == 1) // is opened now
					{
						if (nodes[row][col][1] + 1 < nodes[row + 1][col][1])
						{
							setDirection(col, row + 1, 1);
							updateCost(col, row + 1, toCol, toRow);
						}
					}
				}
				else // has not been opened
				{
					openNode(col, row + 1);
					setDirection(col, row + 1, 1);
					updateCost(col, row + 1, toCol, toRow);
				}
			}

			if (!isBlocked(col, row - 1))
			{
				if (nodes[row - 1][col][0] == 0) // has not been opened
				{
					openNode(col, row - 1);
					setDirection(col, row - 1, 2);
					updateCost(col, row - 1, toCol, toRow);
				}
				else if (nodes[row - 1][col][0] == 1) // is opened now
				{
					if (nodes[row][col][1] + 1 < nodes[row - 1][col][1])
					{
						setDirection(col, row - 1, 2);
						updateCost(col, row - 1, toCol, toRow);
					}
				}
			}

			// continue from the open cell with the lowest score
			nextCol = col;
			nextRow = row;
			min = 255;

			for (int y = 0; y < rows; y++)
				for (int x = 0; x < cols; x++)
				{
					if (nodes[y][x][0] != 1)
						continue;
					if (min > nodes[y][x][3])
					{
						min = nodes[y][x][3];
						nextCol = x;
						nextRow = y;

					}
				}

			col = nextCol;
			row = nextRow;
		}

	}

	// walks back from the given cell to the start, following the stored directions
	private void tracePath(int col, int row)
	{
		// Recursion depth equals the path length; a direction of 0 ends the trace before the
		// start.
		if (col == startCol && row == startRow)
			return;
		path.addElement(new byte[] { (byte) row, (byte) col });
		switch (nodes[row][col][4])
		{
		case 1:
			tracePath(col, row - 1);
			break;
		case 2:
			tracePath(col, row + 1);
			break;
		case 3:
			tracePath(col - 1, row);
			break;
		case 4:
			tracePath(col + 1, row);
			break;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		if (!active)
			return;
		for (int i = 0; i < path.size(); i++)
		{
			byte[] cell = (byte[]) path.elementAt(i);
			g.setColor(16711680);
			// Each cell in the path is drawn as a 20x20 square inset 5 pixels inside its 30-pixel
			// cell, shifted by the given offset.
			g.fillRect(cell[1] * 30 + 5 + offsetX, cell[0] * 30 + 5 + offsetY, 20, 20);
		}
	}
}
