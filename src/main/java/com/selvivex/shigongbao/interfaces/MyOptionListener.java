/*
 * Selection callback with two overloads: one gets a category object, the other a list position.
 */
package com.selvivex.shigongbao.interfaces;

import com.selvivex.shigongbao.protocol.MachineTypeProtocol;

public interface MyOptionListener {
    void onClick(MachineTypeProtocol.Category category);
    void onClick(int position);
}
