/*
 * Models a compound GenBank location: an ordered list of child locations wrapped in an optional
 * operator, printed back as text such as join(a,b). The overall span comes from the first unit's
 * minor and the last unit's major, so it matches the true span only when units are kept in
 * ascending order.
 */
package br.dordabex.bioinfo.genbank;

import java.util.ArrayList;
import java.util.List;

public class Locations extends Location {

    public static final int NONE = 1;
    public static final int COMPLEMENT = 2;
    public static final int JOIN = 3;
    public static final int ORDER = 4;
    /**
     * One of the four codes above; NONE prints the units bare, with no wrapper or parentheses.
     */
    private int operator = NONE;
    /**
     * getUnits hands out this very list and setUnits stores the caller's list, so edits made on
     * either side change this location.
     */
    private List<Location> units = new ArrayList<Location>();

    @Override
    public void setComplement(boolean complement) {
        super.setComplement(complement);
        // A plain list becomes complement(...); a JOIN or ORDER and the units inside keep their
        // operators.
        if (complement && operator == NONE) {
            operator = COMPLEMENT;
        }
    }

    /**
     * With operator JOIN and units printing 1..10 and 20..30 this gives join(1..10,20..30); with
     * NONE it gives 1..10,20..30; with no units, join() or an empty string.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (getOperator() == COMPLEMENT) {
            sb.append("complement(");
        } else if (getOperator() == JOIN) {
            sb.append("join(");
        } else if (getOperator() == ORDER) {
            sb.append("order(");
        }
        if (units.size() > 0) {
            sb.append(units.get(0).toString());
            for (int i = 1; i < units.size(); i++) {
                sb.append(",");
                sb.append(units.get(i).toString());
            }
        }
        if (getOperator() != NONE) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * @return the units
     */
    public List<Location> getUnits() {
        return units;
    }

    /**
     * @param units the units to set
     */
    public void setUnits(List<Location> units) {
        this.units = units;
    }

    @Override
    public int getMinor() {
        // An empty list yields 0 here and in getMajor.
        if (units.size() > 0) {
            return units.get(0).getMinor();
        } else {
            return 0;
        }
    }

    @Override
    public int getMajor() {
        int ind = units.size();
        if (ind > 0) {
            return units.get(ind - 1).getMajor();
        } else {
            return 0;
        }
    }

    /**
     * @return the operator
     */
    public int getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(int operator) {
        this.operator = operator;
    }
}
