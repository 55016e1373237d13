// Stand-in for AE2's P2PService: called members only.
package appeng.me.service;

public class P2PService {
}
