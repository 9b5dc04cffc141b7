/*
 * Shows a database view as a node whose rows list the view's columns with no key flags, and it is
 * never dependent.
 */
package br.dordabex.bioinfo.erdesigner.diagram.model;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A database view node listing the view's columns, without key markers.
 */
public class ViewNodeView extends NodeView {

    private final View view;

    public ViewNodeView(String id, View view) {
        super(id);
        this.view = view;
        // For example, 2 columns give 30 + 40 = 70, the minimum, and 3 give 90. This is computed
        // only once.
        setHeight(Math.max(70, 30 + view.getColumns().size() * 20));
    }

    public View getView() {
        return view;
    }

    @Override
    public String getLabel() {
        // Adds a " (view)" suffix so views can be told apart from tables that have the same name.
        return view.getName() + " (view)";
    }

    @Override
    public boolean isDependent() {
        return false;
    }

    @Override
    public List<NodeRow> getRows() {
        List<NodeRow> rows = new ArrayList<>();
        for (Column c : view.getColumns()) {
            rows.add(new NodeRow(c, false, false));
        }
        return rows;
    }
}
