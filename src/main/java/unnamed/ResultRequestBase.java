/*
 * Base for fitness config API calls that produce a result of type R, bound to the client through
 * FitnessConfigClient's key.
 */
package unnamed;

public abstract class ResultRequestBase<R extends ApiResult> extends ApiCallBase<R, FitnessConfigClient> {
   public ResultRequestBase(ClientContext client) {
      super(FitnessConfigClient.CLIENT_KEY, client);
   }
}
