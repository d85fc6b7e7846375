/*
 * Creates a new APIService on each call, from any package.
 */
package co.jp.welromex.vizopic.net.api;

public class APIServiceBuilder {

    public APIService createBuilder() {
        return new APIService();
    }
}
