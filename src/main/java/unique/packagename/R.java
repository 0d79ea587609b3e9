package unique.packagename;

public final class R {
}
