/*
 * Supplies group ID 3 to the window lifecycle in MotherWindowService.
 */
package net.drarivel.fs2.service;

/**
 * 現状利用しないサービス
 */
@Deprecated
public class MotherService3 extends MotherWindowService {

    public static int ID = 3;

    @Override
    int getMotherSeviceGroupID() {
        return ID;
    }
}
