/* Stand-in for the platform's database route: every route reaches the one store. */
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
