/*
 * Extras whose values map starts with every entry of another extras object, or of
 * EmptyExtras.DEFAULT when none is given.
 */
package app.bundle;

import util.AtResponseParser;

public final class Extras extends BaseExtras {

    public Extras() {
        this(EmptyExtras.DEFAULT);
    }

    public Extras(BaseExtras initialExtras) {
        super();

        AtResponseParser.checkNotNullParameter(initialExtras, "initialExtras");

        this.values.putAll(initialExtras.values);
    }

}
