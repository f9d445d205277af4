/*
 * Request base whose result type is fixed to ResultType.DEFAULT for every subclass.
 */
package unnamed;

public abstract class ResultRequest<R extends Result> extends ResultRequestBase2<R, ResultType> {
    public ResultRequest(ClientContext clientContext) {
        super(ResultType.DEFAULT, clientContext);
    }
}
