package app.chat;

import app.chat.viewmodel.TypingViewModel;

/**
 * Holds the messages fragment as the TypingViewModel.Listener that waits for older messages.
 */
public final class FragmentHolder implements TypingViewModel.Listener {
    public final MessagesFragment fragment;

    public FragmentHolder(MessagesFragment fragment) {
        this.fragment = fragment;
    }
}
