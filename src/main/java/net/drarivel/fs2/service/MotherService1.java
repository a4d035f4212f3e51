/*
 * Supplies group ID 1 to the shared window service lifecycle.
 */
package net.drarivel.fs2.service;

public class MotherService1 extends MotherWindowService {

    public static int ID = 1;

    @Override
    int getMotherSeviceGroupID() {
        return ID;
    }
}
