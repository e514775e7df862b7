/*
 * Computes which map cells a unit can reach with a given movement budget and draws a marker tile
 * on the reachable cells inside the visible window. setCostMap must receive the terrain grid
 * first, since it sizes reachMap; computeReach then floods outward from the start cell, paying
 * each cell's terrain cost plus a heavy penalty for cells occupied by other objects. reachMap
 * keeps the largest remaining budget per cell, and both isReachable and paint read it, converting
 * between cells and 30-pixel tiles using the scroll offset from MapScene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 角色移动范围类
 * 根据共给定的地图数据判断移动范围
 */
public final class MoveRange {
    public boolean visible = true; //是否显示范围

    private int mapWidth = 15; //地图总宽度(列数)
    private int mapHeight = 15;
    private int viewWidth = 10;
    private int viewHeight = 8;

    private short[][] costMap;  //地图数据（短整型）
    private byte[][] reachMap;  //可到达范围

    private byte originX = 0; //当前视图相对mp的原点索引
    private byte originY = 0;
    private int mark = 0;
    private Image tileImage;

    /**
     * Indexed by the terrain value stored in costMap and only column 0 is read, so terrain 0 and 2
     * cost 1 and terrain 1 and 3 cost 10.
     */
    private byte[][] tileCost = {{1, 1}, {10, 10}, {1, 1}, {10, 10}}; //每种地形的移动消耗
    /**
     * Index in blockers of the moving unit itself, so its own cell is not counted as blocked.
     */
    private int ignoreIndex = 0;
    private int[][] blockers;

    public MoveRange() {
        //未使用的默认数据
        int[] indices = {0, 1, 2, 3, 4};
        int[][] defaultBlockers = {{0, 4, 4, 6, 0, 1}, {1, 6, 5, 4, 0, 1}, {1, 8, 10, 4, 1, 3}, {0, 1, 1, 2, 1, 4}, {1, 2, 7, 5, 0, 2}};
        tileImage = ImageLoader.createImage("/mp/mp_0.png");
    }

    //加载mp
    public final void setCostMap(short[][] map) {
        this.costMap = map;
        this.mapHeight = costMap.length; //由mp大小计算范围
        // The width is taken from row 0, so the map needs at least one row and all rows are
        // treated as that length.
        this.mapWidth = costMap[0].length;
        reachMap = new byte[mapHeight][mapWidth];
        clearReach();
    }

    //清空可到达范围
    private void clearReach() {
        for (int i = 0; i < mapHeight; i++) {
            for (int j = 0; j < mapWidth; j++) {
                // -1 marks a cell as unreachable; any value of 0 or more is the budget left on
                // arrival.
                reachMap[i][j] = -1; //最小值为-1
            }
        }
    }

    public final void computeReach(int pointX, int pointY, int base, int[][] objects, int index) {
        ignoreIndex = index;
        clearReach();
        blockers = objects;
        spread(pointX, pointY, base); //从点开始，起始值为最大单位移动力
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        //绘制视图内可到达的格子
        for (int i = 0; i < mapHeight; i++) {
            for (int j = 0; j < mapWidth; j++) {
                // Only cells within viewWidth+1 columns and viewHeight+1 rows of the origin are
                // drawn, which is 11 by 9 with the defaults.
                if (j - originX <= viewWidth && j - originX >= 0
                    && i - originY <= viewHeight && i - originY >= 0
                    && reachMap[i][j] >= 0) {
                    // Anchor 20 is Graphics.TOP|Graphics.LEFT, and subtracting the scroll offset
                    // turns the cell's 30-pixel map position into a screen position.
                    g.drawImage(tileImage, j * 1 * 30 - MapScene.mapOffsetX, i * 1 * 30 - MapScene.mapOffsetY, 20);
                }
            }
        }
    }

    //流程：扣除地形消耗->检测阻挡->该点是否可达->记录剩余移动力->四方向扩散
    private void spread(int x, int y, int cost) {
        //在范围内
        while (x >= 0 && y >= 0 && x <= mapWidth - 1 && y <= mapHeight - 1) {
            // The start cell also pays its own terrain cost: with base 5 on terrain 0 the start
            // keeps 4 and a plain neighbour 3, while a terrain-1 neighbour would drop to -6 and
            // stop.
            cost -= tileCost[costMap[y][x]][0];
            for (int e = 0; e < blockers.length; e++) {
                if (e != ignoreIndex) {
                    // A blocker row holds the map row in slot 0 and the column in slot 1; landing
                    // on one costs 100, which leaves it unreachable for any ordinary budget.
                    if (blockers[e][0] == y && blockers[e][1] == x) {
                        cost -= 100;
                        break;
                    }
                }
            }
            if (cost < 0) {//不可到达
                return;
            }
            if (reachMap[y][x] == -1) {//符合条件
                reachMap[y][x] = (byte) cost;
            } else if (reachMap[y][x] < cost) {
                reachMap[y][x] = (byte) cost;
            }
            //当前点可达，向各个方向递归循环
            if (x + 1 <= mapWidth) {
                spread(x + 1, y, cost); //右
            }
            if (x - 1 >= 0) {
                spread(x - 1, y, cost); //左
            }
            if (y + 1 <= mapHeight) {
                spread(x, y + 1, cost); //下
            }
            // Moving up reuses the loop with y one smaller instead of another recursive call; at
            // row 0 the walk ends.
            if (y - 1 >= 0) {
                y--; //上
            } else {
                return;
            }
        }
    }

    //计算当前起始索引
    public final void updateOrigin() {
        // Dividing the scroll offset by the tile size gives the first visible cell; an offset of
        // 95 gives 3.
        this.originX = (byte) (MapScene.mapOffsetX / 30);
        this.originY = (byte) (MapScene.mapOffsetY / 30);
    }

    //判断某点是否能到达
    public final boolean isReachable(int mapX, int mapY) {
        // Converts pixels to a cell, so the point (65, 40) becomes column 2, row 1; reachMap must
        // already exist from setCostMap.
        int row = mapY / 30;
        int col = mapX / 30;
        if (row < 0 || row > reachMap.length - 1) {
            return false;
        }
        if (col < 0 || col > reachMap[0].length - 1) {
            return false;
        }
        if (reachMap[row][col] != -1) {
            return true;
        }
        return false;
    }
}
