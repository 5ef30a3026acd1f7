// Stand-in for the channel framework: a listener of account actions; this channel reports none.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
}
