package unnamed;

/** Extra information a weather provider may offer about an answer; none of the providers fills it. */
public class ProviderInfo {
}
