/*
 * CardView subclass with no members of its own, whose protected constructor passes a null context
 * to CardView.
 */
package com.quaralia.app.widget.modulecard;

import com.quaralia.ui.widget.cardview.CardView;

public class ShortcutCard extends CardView {
    protected ShortcutCard() {
        super(null);
    }
}
