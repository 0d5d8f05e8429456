package ru.torsavex.www.catchball;

/**
 * One board cell as read from a map line: body (0 empty, 1 the ball, 2 a target) and its four
 * walls (1 a wall, 0 none).
 */
public class Cell {
    int body, top, bot, left, right;

    public Cell(String body, String top, String bot, String left, String right) {
        this.body = Integer.parseInt(body);
        this.top = Integer.parseInt(top);
        this.bot = Integer.parseInt(bot);
        this.left = Integer.parseInt(left);
        this.right = Integer.parseInt(right);
    }
}
