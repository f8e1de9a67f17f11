// Stand-in for Kodein's TypeToken interface (shrunk name): the type it stands for.
package e.a.a.a;

import java.lang.reflect.Type;

public interface h {
    Type a();
}
