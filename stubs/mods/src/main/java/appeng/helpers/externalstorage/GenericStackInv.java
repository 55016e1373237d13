// Stand-in for AE2's GenericStackInv: called members only.
package appeng.helpers.externalstorage;

public class GenericStackInv {
}
