package a.f.a.e;

// The page's config: while one is attached, the bridge serves the session calls
public class b {
}
