// Stand-in for the carrier payment SDK's listener, which can't be had here: the answers to its exit prompt.
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
    void exit();

    void cancel();
}
